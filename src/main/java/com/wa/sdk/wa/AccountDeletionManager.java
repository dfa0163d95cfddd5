/*
 * Gates the account-deletion features on the server-sent client parameters and the login state,
 * then hands each request either to an HTTP call in AccountHttpApi or to
 * WAAccountDeletionActivity. startAccountDeletion and queryDeletionApply both go through
 * checkPreconditions first. When deletion is switched off or nobody is logged in, it reports the
 * failure to the callback and makes the caller stop; revokeAccountDeletion checks only the switch.
 * The deletion screen's result reaches the caller through a callback registered under a fixed
 * request code before the activity starts. showDeletionRemind reads a second switch, finds the top
 * activity and posts a two-button dialog to the UI thread, mapping the buttons to onSuccess and
 * onCancel.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;

/**
 * 账号删除功能入口层
 */
public class AccountDeletionManager {

    /**
     * Single shared instance, created lazily by getInstance; the manager keeps no other state, so
     * every call reads the switches and the session afresh.
     */
    private static AccountDeletionManager instance;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from each creating one.
     */
    public static AccountDeletionManager getInstance() {
        if (instance == null) {
            synchronized (AccountDeletionManager.class) {
                if (instance == null) {
                    instance = new AccountDeletionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so the only instance comes from getInstance.
     */
    private AccountDeletionManager() {
    }

    // ==================== 功能接口 ====================

    /**
     * 启动账号删除流程
     *
     * <p>先校验前置条件(删除功能开关 / 是否已登录), 任一不满足则直接 onError 返回,
     * 否则通过 {@link WACallbackManager} 注册回调后跳转 {@link WAAccountDeletionActivity},
     * 其返回结果再 dispatch 到本次调用的 callback。
     *
     * @param activity 发起删除操作的 Activity
     * @param callback 结果回调 (success: data=null, code=200; cancel; error)
     */
    public void startAccountDeletion(final Activity activity, final WACallback callback) {
        // checkPreconditions returns true only after it has already sent onError, so returning
        // here keeps the caller from also getting an activity launch and a second result.
        if (checkPreconditions(callback)) return;

        // The request code comes from the AccountDeletion offset in WACallbackManagerImpl; the
        // same value is used for registration and for startActivityForResult so the result can be
        // matched back to this handler.
        final int requestCode = WACallbackManagerImpl.RequestCodeOffset.AccountDeletion.toRequestCode();
        // Registered before the activity is started so the handler is in place when the result
        // arrives; the lambda captures this call's callback.
        WACallbackManager.getInstance().registerCallbackImpl(
                requestCode, (resultCode, data) -> handleDeletionResult(callback, resultCode, data));

        activity.startActivityForResult(new Intent(activity, WAAccountDeletionActivity.class), requestCode);
    }

    /**
     * 处理账号删除流程的 Activity 回调结果
     *
     * <ul>
     *   <li>{@code RESULT_OK}: 删除成功</li>
     *   <li>{@code RESULT_CANCELED}: 用户取消</li>
     *   <li>其他: 错误</li>
     * </ul>
     */
    private static boolean handleDeletionResult(WACallback callback, int resultCode, Intent data) {
        // Only the result code is read and the returned Intent is ignored: -1 (RESULT_OK) gives
        // onSuccess(200, "success", null), 0 (RESULT_CANCELED) gives onCancel, and any other
        // value, such as 1, gives onError(400, "error").
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (callback != null) {
                    callback.onSuccess(200, "success", null);
                }
                break;
            case Activity.RESULT_CANCELED:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            default:
                if (callback != null) {
                    callback.onError(400, "error", null, null);
                }
                break;
        }
        // Every branch ends here, so the handler returns false to WACallbackManager whatever the
        // result code was.
        return false;
    }

    /**
     * 撤销账号删除申请
     *
     * @param waId 用户 ID
     * @param callback 回调
     */
    public void revokeAccountDeletion(String waId, WACallback callback) {
        // Same switch test as checkPreconditions, but without the login check, so a revocation is
        // sent for the given waId whether or not a session exists; 1 and 2 both count as enabled,
        // and any other value rejects the call.
        final int isOpenDelAccount = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenAccountDelete();
        final boolean accountDeletionEnabled = isOpenDelAccount == 1 || isOpenDelAccount == 2;
        if (!accountDeletionEnabled) {
            // 账号删除功能未开启, onError 返回
            if (callback != null) {
                callback.onError(400, "account deletion function is close", null, null);
            }
            return;
        }

        // The callback is forwarded unchanged; AccountHttpApi reports the server outcome to it.
        AccountHttpApi.cancelAccountDeletion(waId, callback);
    }

    /**
     * 对当前登录用户请求 delete_apply 接口
     *
     * @param callback success 服务器结果
     */
    public void queryDeletionApply(WACallback callback) {
        // The session read below is only reached when the switch is on and the SDK reports a
        // login.
        if (checkPreconditions(callback)) return;

        final WASdkLogin sdkLogin = WASdkLogin.getInstance();
        // The user ID comes from the current login session rather than from a parameter, so the
        // query concerns whoever is logged in now.
        String userId = sdkLogin.getLoginSession().getUserId();

        AccountHttpApi.queryDeletionApply(userId, callback);
    }

    /**
     * 账号注销后重新登录-弹窗提醒
     *
     * <p>前置条件:
     * <ul>
     *   <li>账号删除功能开启 (isOpenAccountDelete == 1 || 2)</li>
     *   <li>登录提醒开启 (deletingAccountRemind == 1)</li>
     *   <li>能取到顶层 Activity</li>
     * </ul>
     *
     * @param account  用户登录时输入的账号
     * @param callback 用户选择「继续登录(onSuccess)」/「取消登录(onCancel)」
     * @return true: 满足前置条件, 需要显示弹窗; false: 不需要显示弹窗
     */
    public boolean showDeletionRemind(String account, WACallback callback) {
        // Both switches come from the same client parameter object: deletion must be 1 or 2 and
        // the reminder exactly 1. For example, isOpen=2 with remind=0 logs and returns false
        // without a dialog.
        final WAParameterResult param = WASdkOnlineParameter.getInstance().getClientParameter();
        final int isOpenDelAccount = param.getIsOpenAccountDelete();
        final int deletingAccountRemind = param.getDeletingAccountRemind();
        final boolean accountDeleteEnabled = isOpenDelAccount == 1 || isOpenDelAccount == 2;
        if (!accountDeleteEnabled || deletingAccountRemind != 1) {
            LogUtil.d("WA_INTERFACE_4.3.0", "账号删除：未开启登录提醒 isOpen:" + isOpenDelAccount + ",remind:" + deletingAccountRemind);
            return false;
        }

        // 尝试获取 TopActivity
        Activity activity = WAActivityLifecycleUtil.getInstance().getTopActivity();
        // Without a foreground activity there is nothing to attach the dialog to, so the method
        // returns false and this path never invokes the callback.
        if (activity == null) {
            LogUtil.d("WA_INTERFACE_4.3.0", "账号删除登录提示异常，未找到Activity");
            return false;
        }

        // Strings are resolved on the calling thread; the account is the format argument, so it
        // appears inside the message text where the red span later finds it.
        String alertContent = activity.getString(R.string.wasdk_ad_login_alertcontent, account);
        String alertTitle = activity.getString(R.string.wasdk_ad_login_alerttitle);
        String goonLogin = activity.getString(R.string.wasdk_ad_login_goonlogin);
        String cancelLogin = activity.getString(R.string.wasdk_ad_login_cancellogin);
        // 切换到主线程弹窗
        activity.runOnUiThread(() -> {
            showDeletionDialog(alertTitle, alertContent, account, goonLogin, cancelLogin, activity, callback);
        });
        return true;
    }


    /**
     * Builds coloured spans for the message and buttons and shows a dialog that back and outside
     * touches cannot dismiss, so the user has to pick one of the two buttons.
     */
    private static void showDeletionDialog(String alertTitle, String alertContent, String account, String goonLogin, String cancelLogin, Activity activity, WACallback callback) {
        // 标题 (生成的 span 未被使用, 标题以纯文本设置)
        SpannableUtils.onlySpan(alertTitle)
                .color(alertTitle, Color.BLACK)
                .get();
        // 内容, 账号标红
        SpannableStringBuilder spanContent = SpannableUtils.onlySpan(alertContent)
                .color(alertContent, Color.BLACK)
                .color(account, Color.RED)
                .get();
        //继续登录
        SpannableStringBuilder spanGoon = SpannableUtils.onlySpan(goonLogin)
                .color(goonLogin, Color.BLUE)
                .get();
        //取消登录
        SpannableStringBuilder spanCancel = SpannableUtils.onlySpan(cancelLogin)
                .color(cancelLogin, Color.GRAY)
                .get();

        // The AppCompat light alert theme is passed explicitly to the platform
        // AlertDialog.Builder; the title is set as plain text while the message and both buttons
        // use spans.
        new AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(alertTitle)
                .setMessage(spanContent)
                .setCancelable(false)
                .setPositiveButton(spanGoon, (dialog, which) -> onDialogConfirm(callback, dialog, which))
                .setNegativeButton(spanCancel, (dialog, which) -> onDialogCancel(callback, dialog, which))
                .show();
    }

    /**
     * Negative button: reports onCancel; the dialog and which arguments are not used.
     */
    private static void onDialogCancel(WACallback callback, DialogInterface dialog, int which) {
        //取消登录
        if (callback != null) callback.onCancel();
    }

    /**
     * Positive button: reports onSuccess with code 200 and a null message and null data.
     */
    private static void onDialogConfirm(WACallback callback, DialogInterface dialog, int which) {
        //继续登录
        if (callback != null) callback.onSuccess(200, null, null);
    }

    /**
     * 通过 log 输出身份验证相关的状态
     *
     * @return 是否要显示身份验证入口; 固定为 false
     */
    public boolean logAccountStatus() {
        // 判断用户是否登录
        if (!WASdkProperties.getInstance().isLogin()) {
            // When the user is not logged in, the method logs and returns before it reads the
            // parameters or the session.
            LogUtil.d("WA_INTERFACE_4.3.0", "可否身份验证:false,未登录");
            return false;
        }
        // 获取后台参数
        WAParameterResult clientParams = WASdkOnlineParameter.getInstance().getClientParameter();

        // 获取登录信息
        WASdkLogin sdkLogin = WASdkLogin.getInstance();
        WALoginSession loginSession = sdkLogin.getLoginSession();

        // canShow is fixed at false, so the log line and the return value both say false whatever
        // the parameters and the real-name status are.
        boolean canShow = false;
        LogUtil.d("WA_INTERFACE_4.3.0", "可否身份验证:" + canShow + "\n"
                + "isOpenAccountDelete:" + clientParams.getIsOpenAccountDelete() + "\n"
                + "loginRna:" + clientParams.getLoginRna() + "\n"
                + "realNameStatus:" + loginSession.getUserRealNameStatus());
        return canShow;
    }

    /**
     * 实名身份校验。用户填写真实姓名与身份证号后调用, 由服务器核对。
     *
     * @param realName 用户输入的真实姓名
     * @param idCard   用户输入的身份证号
     * @param callback 校验结果回调; success → {@code callback.onSuccess}, 失败时错误码透传
     */
    public void verifyIdentity(String realName, String idCard,  WACallback callback) {
        // Delegates directly, with no switch or login check; AccountHttpApi.checkIdentity takes
        // the token and user ID from the session itself.
        AccountHttpApi.checkIdentity(realName, idCard, callback);
    }

    // ==================== 内部方法 ====================

    /**
     * 外部接口前置检查: 账号删除功能开关 + 登录状态
     *
     * @return true 表示前置条件不满足 (已 onError), 调用方应直接返回; false 表示可继续
     */
    private boolean checkPreconditions(WACallback callback) {
        // The feature switch is tested before login, so with deletion off a logged-out user gets
        // "account deletion function is close" rather than "user not login".
        final int isOpenDelAccount = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenAccountDelete();
        final boolean accountDeletionEnabled = isOpenDelAccount == 1 || isOpenDelAccount == 2;
        if (!accountDeletionEnabled) {
            if (callback != null) {
                callback.onError(400, "account deletion function is close", null, null);
            }
            return true;
        }
        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(400, "user not login", null, null);
            }
            return true;
        }
        // Both checks passed and no callback method has been called, so the caller goes on.
        return false;
    }
}
