/*
 * Opens the account activity as a switch-account page and reports the new login back to the
 * caller. startAccountSwitch stores the callback, registers a result handler under the CNUILogin
 * request code and starts the activity with that same code. When the activity returns with login
 * data, the handler passes it to onLoginAccountChanged and shows a success dialog. Bound-account
 * and real-name changes arriving later are forwarded to whichever callback the most recent
 * startAccountSwitch stored. The single instance is created lazily under double-checked locking.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.BaseAccountManager;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;

public class AccountSwitchManager extends BaseAccountManager {

    private WAAccountCallback accountCallback;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * volatile field makes the finished object visible to other threads.
     */
    public static AccountSwitchManager getInstance() {
        if (instance == null) {
            synchronized (AccountSwitchManager.class) {
                if (instance == null) {
                    instance = new AccountSwitchManager();
                }
            }
        }
        return instance;
    }

    public void startAccountSwitch(final Activity activity, final WAAccountCallback callback) {
        // Each call replaces the stored callback, so onBoundAccountChanged and
        // onRealNameAuthChanged reach only the latest caller.
        accountCallback=callback;
        Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra("extra_page_type", 1);
        // The handler is registered and the activity started with this one request code, so the
        // result is matched to the handler below.
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNUILogin.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (callback != null) {
                    switch (resultCode) {
                        case Activity.RESULT_CANCELED:
                            LogUtil.d(LogTags.TAG, "cancel switch");
                            return true;
                        // A result code of 2 is handled exactly like RESULT_OK.
                        case 2:
                        case Activity.RESULT_OK:
                            // Without the login-result extra, nothing is forwarded and no success
                            // dialog appears; only an error is logged.
                            if (data != null && data.hasExtra("extra_login_result_data")) {
                                WALoginResult loginData =
                                        data.getParcelableExtra("extra_login_result_data");
                                callback.onLoginAccountChanged(loginData);
                                new AccountSwitchSuccessDialog(activity).show();
                            } else {
                                LogUtil.e(LogTags.TAG, "Login result data is null");
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Reports the result as handled in every branch, including when the captured
                // callback is null.
                return true;
            }
        });
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBoundAccountChanged(boolean isSuccess,WABindResult result) {
        if(accountCallback!=null){
            accountCallback.onBoundAccountChanged(isSuccess,result);
        }
    }

    @Override
    public void onRealNameAuthChanged(WAResult result) {
        if(accountCallback!=null){
            accountCallback.onRealNameAuthChanged(result);
        }
    }

    private static volatile AccountSwitchManager instance;

    private AccountSwitchManager() {
    }

}
