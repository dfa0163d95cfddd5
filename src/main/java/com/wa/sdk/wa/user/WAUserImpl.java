/*
 * Implements the WINGA account component. It covers logins through the WA server, logout, account
 * deletion, notices, account managers and review prompts, and mostly hands each job to a manager
 * singleton along with the caller's callback. loginWA decides how each platform's credentials go
 * to AccountApi.login. loginCallback turns the raw reply into a WALoginResult on success, and also
 * on error when the reply carries one. Screens that return a result register a handler with
 * WACallbackManager under their own request code, so onActivityResult here handles nothing.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.aihelp.AIHelpManager;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.wa.AccountApi;
import com.wa.sdk.wa.AccountDeletionManager;
import com.wa.sdk.wa.AccountSwitchManager;
import com.wa.sdk.wa.CNAccountLogin;
import com.wa.sdk.wa.LoginDialog;
import com.wa.sdk.wa.user.floating.WAFloatingWebActivity;
import com.wa.sdk.wa.user.ui.activity.GameReviewDialogActivity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.json.JSONObject;

/**
 * The WINGA "USR" component: the WA account behind GUEST, WINGA and APPSELF logins, and the WA
 * server exchange for the third-party platforms' tokens. Every login that succeeds is saved as
 * the login session (see {@link AccountApi#parseLoginResult}).
 */
public class WAUserImpl extends WAIUser {

    /**
     * A single observable per component instance, returned as-is by getUserObserver.
     */
    private final WAUserObservable mUserObservable = new WAUserObservable();
    private Context mContext;

    @Override
    public void initialize(Context context) {
        // Keeps the application context rather than the caller's, so holding it does not pin an
        // Activity; GUEST login reads the client id from it.
        mContext = context.getApplicationContext();
        AccountApi.getInstance().initialize(mContext);
    }

    /**
     * WINGA 账号登录：使用保存的 WA token，没有时打开账号登录页
     */
    @Override
    public void login(Activity activity, boolean isWindowChange, WACallback<WALoginResult> callback, String loginWay) {
        LoginDialog.showDismissableLogin(activity, null, callback);
    }

    /**
     * 游客（client id）、APPSELF（accessToken 为游戏的登录数据 JSON）与第三方平台 token 换取 WA 账号
     */
    @Override
    public void loginWA(String platform, String accessToken, String autoLogin, WACallback<WALoginResult> callback, String loginWay) {
        AccountApi api = AccountApi.getInstance();
        if ("GUEST".equals(platform)) {
            // A guest is identified by WACoreProxy's client id and sends no token.
            api.login(platform, WACoreProxy.getClientId(mContext), null, loginCallback(platform, callback));
        } else if ("APPSELF".equals(platform)) {
            JSONObject appSelf;
            try {
                // Example: {"appSelfLogin":true,"puserId":"p1","accessToken":"t1"} logs in as user
                // p1 with token t1. Text that is not JSON, or JSON without appSelfLogin set to
                // true, ends in error 400 before any request is made.
                appSelf = new JSONObject(accessToken);
            } catch (Exception e) {
                callback.onError(400, "invalid app login data", null, e);
                return;
            }
            if (!appSelf.optBoolean("appSelfLogin")) {
                callback.onError(400, "not an app login", null, null);
                return;
            }
            api.login(platform, appSelf.optString("puserId"), appSelf.optString("accessToken"), loginCallback(platform, callback));
        } else {
            // Third-party platforms send their token with no user id.
            api.login(platform, null, accessToken, loginCallback(platform, callback));
        }
    }

    private static WACallback<WAResult<String>> loginCallback(final String platform, final WACallback<WALoginResult> callback) {
        return new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<String> result) {
                // A null parse result becomes error 400, so a caller never gets a success without
                // a result.
                WALoginResult loginResult = AccountApi.getInstance().parseLoginResult(platform, result.getData());
                if (loginResult == null) {
                    callback.onError(400, "loginResult is null", null, null);
                    return;
                }
                loginResult.setCode(code);
                loginResult.setMessage(message);
                callback.onSuccess(code, message, loginResult);
            }

            @Override
            public void onError(int code, String message, WAResult<String> result, Throwable throwable) {
                // 4084 (deletion pending) carries the account's userId and deleteDate
                WALoginResult loginResult = AccountApi.getInstance().readLoginResult(result == null ? null : result.getData());
                if (loginResult != null) {
                    loginResult.setCode(code);
                    loginResult.setMessage(message);
                    loginResult.setPlatform(platform);
                }
                callback.onError(code, message, loginResult, throwable);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
    }

    /**
     * 登录窗口
     */
    @Override
    public void loginUI(Activity activity, boolean isWindowChange, WACallback<WALoginResult> callback) {
        LoginDialog.showLoginDialog(activity, isWindowChange, null, callback);
    }

    @Override
    public void logout() {
        // Clears the login session first, then the user state in WASdkProperties.
        AccountApi.getInstance().getLoginSession().reset();
        WASdkProperties.getInstance().logout();
    }

    @Override
    public void clearLoginCache() {
        WASdkLogin.getInstance().clearLoginCache();
    }

    /**
     * 删除账号：协议、（身份认证、）申请与删除日期页面
     */
    @Override
    public void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) {
        AccountDeletionManager.getInstance().startAccountDeletion(activity, callback);
    }

    @Override
    public void requestDeleteAccount(WACallback<WADeleteResult> callback) {
        AccountDeletionManager.getInstance().queryDeletionApply(callback);
    }

    @Override
    public void cancelRequestDeleteAccount(String id, WACallback<WAResult> callback) {
        AccountDeletionManager.getInstance().revokeAccountDeletion(id, callback);
    }

    @Override
    public void identityCheck(String name, String identityNumber, WACallback<WAResult> callback) {
        AccountDeletionManager.getInstance().verifyIdentity(name, identityNumber, callback);
    }

    @Override
    public boolean canCheckIdentity() {
        // Answers with whatever AccountDeletionManager's logAccountStatus reports.
        return AccountDeletionManager.getInstance().logAccountStatus();
    }

    @Override
    public void getUserCenterNoticeData(Activity activity, WACallback<WAShortUrlResult> callback) {
        AccountApi.getInstance().getUserCenterNotice(callback);
    }

    /**
     * 公告页：取得公告短链接后在浮窗网页中打开
     */
    @Override
    public void showUserCenterNoticeUI(final Activity activity, final WACallback<WAShortUrlResult> callback) {
        getUserCenterNoticeData(activity, new WACallback<WAShortUrlResult>() {
            @Override
            public void onSuccess(int code, String message, WAShortUrlResult result) {
                // A false return from startActivity becomes error 400, with the notice result
                // attached.
                if (WAFloatingWebActivity.startActivity(activity, result.getShortUrl(), false)) {
                    callback.onSuccess(code, message, result);
                } else {
                    callback.onError(400, "notice page is already showing", result, null);
                }
            }

            @Override
            public void onError(int code, String message, WAShortUrlResult result, Throwable throwable) {
                callback.onError(code, message, result, throwable);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * 账号管理：绑定/解绑结果与新登录的账号回调给 callback
     */
    @Override
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
        UserManager.getInstance().startAccountManager(activity, callback);
    }

    /**
     * CN 账号中心（需已登录）：切换账号、绑定手机的结果回调给 callback
     */
    @Override
    public void openCNAccountManager(Activity activity, WAAccountCallback callback) {
        AccountSwitchManager.getInstance().startAccountSwitch(activity, callback);
    }

    @Override
    public void openAccountCenter(Activity activity, WAAccountCallback callback) {
        // The account center is the CN account manager under another name; both calls run the same
        // code.
        openCNAccountManager(activity, callback);
    }

    /**
     * CN 账号切换登录（无需已登录）
     */
    @Override
    public void openAccountSwitchManager(Activity activity, WACallback<WALoginResult> callback) {
        CNAccountLogin.getInstance().startLogin(activity, callback);
    }

    @Override
    public boolean canOpenAccountSwitch() {
        // True only when CNAccountLogin has account change turned on.
        return CNAccountLogin.getInstance().isAccountChangeEnabled();
    }

    @Override
    public void queryBoundAccount(boolean isWindowChange, WACallback<WAAccountResult> callback) {
        UserManager.getInstance().queryAccounts(isWindowChange, callback);
    }

    /**
     * 以平台 token 绑定到当前 WA 账号（平台组件登录后调用）
     */
    @Override
    public void bindingAccount(Activity activity, String platform, String loginToken, WABindCallback callback) {
        // Called both by callers and by a platform component once it has its token; either way the
        // work lands in UserManager.bindAccount.
        UserManager.getInstance().bindAccount(activity, platform, loginToken, callback);
    }

    @Override
    public WAUserObservable getUserObserver() {
        return mUserObservable;
    }

    /**
     * The game review prompt, when the online switch allows it. GameReviewDialogActivity's result
     * code is the outcome; back gives RESULT_CANCELED, which is CODE_REJECT.
     */
    @Override
    public void openGameReview(Activity activity, final WAGameReviewCallback callback) {
        // Checked before anything is registered, so a disabled prompt reports error -1 and opens
        // no screen.
        if (!AIHelpManager.getInstance().isGameReviewEnabled()) {
            callback.onError(-1, "game review is not open");
            return;
        }
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.GameReview.toRequestCode();
        // The handler returns true for every result code, so each result counts as handled.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, (resultCode, data) -> {
            switch (resultCode) {
                case GameReviewDialogActivity.CODE_REVIEW:
                    callback.onReviewComplete();
                    break;
                case GameReviewDialogActivity.CODE_AIHELP:
                    callback.onOpenAiHelp();
                    break;
                case GameReviewDialogActivity.CODE_REJECT:
                    callback.onReject();
                    break;
                default:
                    // Any other result code is passed on as the error code; for example, a result
                    // of 5 arrives as onError(5, ...).
                    callback.onError(resultCode, "game review failed");
            }
            return true;
        });
        activity.startActivityForResult(new Intent(activity, GameReviewDialogActivity.class), requestCode);
    }

    /**
     * The store's in-app review flow; the store does not tell whether the user rated, so a
     * finished flow is a success and a failed request or launch an error.
     */
    @Override
    public void openReview(final Activity activity, final WACallback<Boolean> callback) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        // Runs in two steps: the request must succeed before launchReviewFlow can run with its
        // ReviewInfo. If either step fails, the callback gets error 400 with false and the task's
        // exception.
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            if (!request.isSuccessful()) {
                callback.onError(400, "review flow request failed", false, request.getException());
                return;
            }
            manager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(launch -> {
                if (launch.isSuccessful()) {
                    callback.onSuccess(200, "success", true);
                } else {
                    callback.onError(400, "review flow launch failed", false, launch.getException());
                }
            });
        });
    }
}
