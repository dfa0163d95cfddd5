/*
 * Runs account-manager requests for the logged-in WA account: listing bound accounts, binding a
 * platform, unbinding, and creating a new guest account. Each request sends the userId and session
 * token from userParams. ResultCallback turns the server's JSON into the caller's result type on
 * both success and error. startAccountManager stores the callback that onBoundAccountChanged and
 * onRealNameAuthChanged forward to, so these events reach only the callback of the latest call,
 * and reach nothing before the first one. notifyBindResult refreshes the bound-account cache on
 * success before forwarding.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.JsonUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.AccountApi;
import com.wa.sdk.wa.AccountHttpApi;
import com.wa.sdk.wa.BindDialog;
import com.wa.sdk.wa.BoundAccountCacheManager;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The account manager's operations on the logged-in WA account (bound accounts, bind, unbind, new
 * guest account), and the sink of its bind events, which go to the callback from the last
 * startAccountManager.
 */
public class UserManager extends BaseAccountManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile UserManager instance;

    private final BoundAccountCacheManager mBoundAccountCache = new BoundAccountCacheManager();
    /**
     * Replaced by each startAccountManager call; while null, bind and real-name events are not
     * delivered.
     */
    private WAAccountCallback accountCallback;
    /**
     * Holds the latest server bind request so cancelBinding can stop it; a newer bind replaces it.
     */
    private AsyncTask bindTask;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private UserManager() {
    }

    /**
     * Opens WAAccountActivity. A new login there (created or switched account) comes back as
     * result code 2 with the WALoginResult under "wa_sdk_extra_data".
     */
    public void startAccountManager(Activity activity, final WAAccountCallback callback) {
        accountCallback = callback;
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.AccountManager.toRequestCode();
        // The handler is keyed by the AccountManager request code. It delivers only result code 2
        // that carries the extra, and only to a non-null callback. Every other result is consumed
        // silently, because the handler always returns true.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, (resultCode, data) -> {
            if (resultCode == 2 && data != null && data.hasExtra("wa_sdk_extra_data") && callback != null) {
                WALoginResult loginResult = data.getParcelableExtra("wa_sdk_extra_data");
                callback.onLoginAccountChanged(loginResult);
            }
            return true;
        });
        activity.startActivityForResult(new Intent(activity, WAAccountActivity.class), requestCode);
    }

    /**
     * 查询当前账号绑定的账号
     */
    public void queryAccounts(boolean isWindowChange, final WACallback<WAAccountResult> callback) {
        new HttpTask("/v1/game/user/bound_accounts.do", HttpTask.getRequestParams(userParams()),
                new ResultCallback<WAAccountResult>(callback) {
                    @Override
                    WAAccountResult read(int code, String message, JSONObject data) {
                        WAAccountResult result = new WAAccountResult(code, message);
                        // When there is no data or no accounts array, the result keeps the
                        // server's code and message with no accounts. The error path produces the
                        // same shape by calling read with null data.
                        JSONArray accounts = data == null ? null : data.optJSONArray("accounts");
                        for (int i = 0; accounts != null && i < accounts.length(); i++) {
                            // Each element is read back as a JSON string and mapped by Gson, so
                            // its keys are matched to WAAccount's fields.
                            result.add(JsonUtil.createGson().fromJson(accounts.optString(i), WAAccount.class));
                        }
                        return result;
                    }
                }).execute();
    }

    /**
     * 绑定账号。WINGA 打开手机/邮箱绑定窗口；其他平台没有 token 时先由该平台登录取得 token
     * （平台组件再以 token 调用 WINGA 组件的 bindingAccount），有 token 时在服务器绑定。
     */
    public void bindAccount(Activity activity, final String platform, String token, final WABindCallback callback) {
        if ("WINGA".equals(platform)) {
            BindDialog dialog = new BindDialog(activity);
            dialog.setCallback(new BindDialog.BindCallback() {
                @Override
                public void onResult(int code, String msg, WABindResult result) {
                    // The dialog's code and message pass through onSuccess unchanged, so the
                    // callback must read the outcome from the code.
                    callback.onSuccess(code, msg, result);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
            dialog.show();
        } else if (StringUtil.isEmpty(token)) {
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
            if (user == null) {
                // Returns -102 when no USR component exists under that platform name.
                callback.onError(-102, "bind platform not supported: " + platform, null, null);
                return;
            }
            user.bindingAccount(activity, platform, "", callback);
        } else {
            LinkedHashMap<String, Object> params = userParams();
            params.put("platform", platform);
            params.put("accessToken", token);
            // Stored before execute, so cancelBinding can reach this request while it runs.
            bindTask = new HttpTask("/v1/game/user/bind_platform.do", HttpTask.getRequestParams(params),
                    new ResultCallback<WABindResult>(callback) {
                        @Override
                        WABindResult read(int code, String message, JSONObject data) {
                            WABindResult result = new WABindResult();
                            result.setCode(code);
                            result.setMessage(message);
                            result.setPlatform(platform);
                            result.setAccessToken(token);
                            // The result echoes back the platform and token that were sent.
                            // platformUserId comes from the server and is null when read on the
                            // error path.
                            result.setPlatformUserId(data == null ? null : data.optString("platformUserId"));
                            return result;
                        }
                    }).execute();
        }
    }

    public void cancelBinding() {
        if (bindTask != null) {
            bindTask.cancel(true);
            // Cleared so that a second call does nothing. A task that has already finished is held
            // until then, and cancelling it has no effect.
            bindTask = null;
        }
    }

    public void unbindAccount(String platform, String platformUserId, final WACallback<WAResult> callback) {
        LinkedHashMap<String, Object> params = userParams();
        params.put("platform", platform);
        params.put("platformUserId", platformUserId);
        // The reply carries only a code and message, on both success and error.
        new HttpTask("/v1/game/user/unbind.do", HttpTask.getRequestParams(params), new ResultCallback<WAResult>(callback) {
            @Override
            WAResult read(int code, String message, JSONObject data) {
                return new WAResult(code, message);
            }
        }).execute();
    }

    /**
     * 创建新的游客账号并登录，登录数据保存为当前登录会话
     */
    public void createGuestAccount(final WACallback<WALoginResult> callback) {
        new HttpTask("/v1/game/user/create_account.do", HttpTask.getRequestParams(userParams()), new AccountHttpApi.CallbackWrapper(callback) {
            @Override
            protected void dispatchSuccess(int code, String message, WAResult result) {
                // The login payload sits under the response's data object. If it is missing,
                // parseLoginResult is not called and the caller gets error 400.
                JSONObject data = ((JSONObject) result.getData()).optJSONObject("data");
                WALoginResult loginResult = data == null ? null : AccountApi.getInstance().parseLoginResult("GUEST", data.toString());
                if (loginResult == null) {
                    callback.onError(400, "loginResult is null", null, null);
                    return;
                }
                // The server's code and message overwrite whatever parseLoginResult set on the
                // result.
                loginResult.setCode(code);
                loginResult.setMessage(message);
                callback.onSuccess(code, message, loginResult);
            }
        }).execute();
    }

    /**
     * 通知绑定/解绑结果；成功时刷新已绑定账号缓存
     */
    public void notifyBindResult(boolean isBind, WABindResult result) {
        // Only a successful bind or unbind refreshes the cache, but the callback is told in every
        // case.
        if (result.getCode() == HttpTask.CODE_SUCCESS) {
            mBoundAccountCache.refreshBoundAccounts();
        }
        onBoundAccountChanged(isBind, result);
    }

    @Override
    public void onBoundAccountChanged(boolean isSuccess, WABindResult result) {
        if (accountCallback != null) {
            accountCallback.onBoundAccountChanged(isSuccess, result);
        }
    }

    @Override
    public void onRealNameAuthChanged(WAResult result) {
        if (accountCallback != null) {
            accountCallback.onRealNameAuthChanged(result);
        }
    }

    /** The logged-in user, as the server knows it. */
    private static LinkedHashMap<String, Object> userParams() {
        // LinkedHashMap keeps insertion order, so userId and token come first and any parameters a
        // caller adds follow them.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", WASdkProperties.getInstance().getUserId());
        // Reads the token when the request is built, so each request uses the session that is
        // current at that moment.
        params.put("token", AccountApi.getInstance().getLoginSession().getToken());
        return params;
    }

    /** Hands the server's answer on as the caller's result type, on success and on error. */
    private abstract static class ResultCallback<T extends WAResult> implements WACallback<WAResult<JSONObject>> {
        private final WACallback<T> callback;

        ResultCallback(WACallback<T> callback) {
            this.callback = callback;
        }

        /**
         * Also called with null data on the error path, so every implementation has to cope with a
         * missing data object.
         */
        abstract T read(int code, String message, JSONObject data);

        @Override
        public void onSuccess(int code, String message, WAResult<JSONObject> result) {
            // result.getData() is the whole response JSON; the payload under its data key, which
            // may be absent, goes to read.
            callback.onSuccess(code, message, read(code, message, result.getData().optJSONObject("data")));
        }

        @Override
        public void onError(int code, String message, WAResult<JSONObject> result, Throwable throwable) {
            // An error still delivers a typed result, built by read from the code and message
            // alone.
            callback.onError(code, message, read(code, message, null), throwable);
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }
    }
}
