/*
 * Starts the CN account screen for a result and turns its activity result into a WACallback
 * outcome. startLogin registers a handler under the CNUILogin request code with WACallbackManager,
 * then launches CNAccountActivity with a page type extra. The handler reads a WALoginResult parcel
 * from the returned Intent, and after a successful callback it shows a LoginSuccessNotice on the
 * launching activity. The class is a lazily created singleton that also reports from the client
 * parameters whether account change is enabled.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.LoginBase;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;

/**
 * CN 平台账号登录。
 *
 * <p>通过 {@link #startLogin} 启动 {@link CNAccountActivity}。
 */
public class CNAccountLogin extends LoginBase {

    /**
     * volatile makes the fully constructed object visible to threads that read the field outside
     * the lock in getInstance.
     */
    private static volatile CNAccountLogin instance;

    public static CNAccountLogin getInstance() {
        if (instance == null) {
            synchronized (CNAccountLogin.class) {
                if (instance == null) {
                    instance = new CNAccountLogin();
                }
            }
        }
        return instance;
    }

    /**
     * 启动 CN 登录
     *
     * @param activity 发起 Activity
     * @param callback 回调 (登录成功 / 错误 / 取消)
     */
    public void startLogin(final Activity activity, final WACallback callback) {
        final Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra("extra_page_type", 3);

        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNUILogin.toRequestCode();
        // Registered before startActivityForResult below, so the handler exists when the result
        // comes back under the same request code.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode,
                new WACallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // With no callback the result is consumed without reading the Intent, so
                        // no success notice is shown either.
                        if (callback == null) {
                            return true;
                        }
                        switch (resultCode) {
                            case Activity.RESULT_OK:
                            // Result code 2 is handled exactly like RESULT_OK.
                            case 2:
                                // Success still needs the result parcel; without that extra the
                                // outcome is onError 400 even though the screen reported success.
                                if (data != null && data.hasExtra("extra_login_result_data")) {
                                    final WALoginResult loginResult = data.getParcelableExtra("extra_login_result_data");
                                    callback.onSuccess(200, "Login success", loginResult);
                                    // The notice is shown after the callback returns, on the
                                    // activity that started the login.
                                    new LoginSuccessNotice(activity).show();
                                } else {
                                    callback.onError(400, "Login result data is null", null, null);
                                }
                                break;

                            case Activity.RESULT_CANCELED:
                                callback.onCancel();
                                break;

                            default:
                                // Any other code uses the code and message from the returned
                                // WALoginResult when present, e.g. a parcel with code 500 gives
                                // onError(500, its message); otherwise the outcome is a generic
                                // 400 "Login failed".
                                if (data != null && data.hasExtra("extra_login_result_data")) {
                                    final WALoginResult errorResult = data.getParcelableExtra("extra_login_result_data");
                                    callback.onError(errorResult.getCode(), errorResult.getMessage(), null, null);
                                } else {
                                    callback.onError(400, "Login failed", null, null);
                                }
                                break;
                        }
                        // Every path returns true, including the null-callback case.
                        return true;
                    }
                });
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean isAccountChangeEnabled() {
        // Any non-zero value enables account change; only 0 disables it.
        return WASdkOnlineParameter.getInstance().getClientParameter().getEnableChangeAccount() != 0;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private CNAccountLogin() {
    }
}
