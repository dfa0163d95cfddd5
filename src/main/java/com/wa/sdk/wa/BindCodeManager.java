/*
 * Drives the phone-binding flow for the account UI. sendValidateCode checks the number, disables
 * the request button, starts a countdown through the caller's Handler and asks AccountApi for a
 * verification code. bindAccount checks the number and the code, then asks AccountApi to bind the
 * mobile. Both return AccountApi's AsyncTask, or null when local validation fails and no request
 * is made. A process-wide singleton holds one flag, codeSending, which the send callbacks set; on
 * bind success the result goes to either the account-switch manager or the user manager, depending
 * on the bind page's arguments.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.user.UserManager;

import java.util.Locale;

public class BindCodeManager {

    /**
     * Double-checked locking in getInstance relies on volatile so that another thread never sees a
     * half-built instance.
     */
    private volatile static BindCodeManager instance;
    /**
     * Set true only after a code request succeeds, and false when one fails or is cancelled;
     * starting a new request does not reset it first.
     */
    private boolean codeSending = false;


    /**
     * Lazily creates the single shared instance; the outer null check skips locking after the
     * first call.
     */
    public static BindCodeManager getInstance() {
        if (null == instance) {
            synchronized (BindCodeManager.class) {
                if (null == instance) {
                    instance = new BindCodeManager();
                }

            }

        }
        return instance;
    }


    /**
     * Empty number is checked first, then format via WAUtil.verifyMobile; either failure shows a
     * toast and returns null without touching the button or handler, so callers must accept a null
     * task. countDown is the number shown on the button, e.g. 60 formats the need-time tip with
     * "60".
     */
    public AsyncTask sendValidateCode(final Activity activity, final Handler handler, final Button button, int countryCode, String phoneNumber, final int what, int countDown) {
        if (StringUtil.isEmpty(phoneNumber)) {
            ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_is_empty);
            return null;
        }

        if (!WAUtil.verifyMobile(phoneNumber)) {
            Toast.makeText(activity, R.string.wa_sdk_please_enter_right_phone, Toast.LENGTH_SHORT).show();
            return null;
        }


        String needTimeTip = activity.getString(R.string.wa_sdk_request_validate_code_need_time);
        // Disabled before the request starts so repeated taps cannot send a second request while
        // the countdown runs.
        button.setEnabled(false);
        button.setText(String.format(Locale.getDefault(), needTimeTip, String.valueOf(countDown)));
        //开始倒计时
        Message msg = handler.obtainMessage(what, countDown, 0);
        // The message carries countDown in arg1 and the button in obj, so the caller's handler can
        // update that button when it arrives one second later; its what value is what the error
        // and cancel paths remove to stop the countdown.
        msg.obj = button;
        handler.sendMessageDelayed(msg, 1000);
        return AccountApi.getInstance().requestValidateCode(phoneNumber, countryCode, new WACallback() {
            public void handleSuccess(int code, String message, WAResult data) {
                ToastUtils.showShortToast(activity, R.string.wa_sdk_send_validate_code_success);
                button.setFocusable(true);
                button.requestFocus();
                // Focus moves to the button once the code is on its way, and only this path sets
                // the flag to true.
                setCodeSending(true);
            }

            @Override
            public void onCancel() {
                // Cancel and error both undo the send UI: pending messages with this what are
                // dropped and the button is re-enabled with its request label.
                setCodeSending(false);
                handler.removeMessages(what);
                if (button != null) {
                    button.setEnabled(true);
                    button.setText(R.string.wa_sdk_request_vaild_code);
                }

            }

            public void handleError(int errorCode, String errorMessage, WAResult data, Throwable tr) {
                setCodeSending(false);
                handler.removeMessages(what);
                if (button != null) {
                    button.setEnabled(true);
                    button.setText(R.string.wa_sdk_request_vaild_code);
                }
                // Codes -402 and 500 get localized network and server toasts; any other code shows
                // the server's message, or a fixed fallback text when that message is empty.
                switch (errorCode) {
                    case -402:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_network_error);
                        break;
                    case 500:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_server_error);
                        break;
                    default:
                        String msg = StringUtil.isEmpty(errorMessage) ? "未知错误" : errorMessage;
                        ToastUtils.showShortToast(activity, msg);
                        break;

                }

            }

            @Override
            public void onError(int code, String message, Object data, Throwable tr) {
                // onError and onSuccess cast the untyped data to WAResult and route it to the
                // typed handlers above; a payload of another type would throw ClassCastException.
                handleError(code, message, (WAResult) data, tr);
            }

            @Override
            public void onSuccess(int code, String message, Object data) {
                handleSuccess(code, message, (WAResult) data);
            }
        });
    }


    public void setCodeSending(boolean isSending) {
        this.codeSending = isSending;
    }

    /**
     * Runs the same phone checks as sendValidateCode, then rejects an empty code; any failure
     * shows a toast, returns null and never calls codeCallback.
     */
    public AsyncTask bindAccount(final Activity activity, String phoneNumber, String code, int countryCode, final AccountBindFragment.BindCallback codeCallback) {
        if (StringUtil.isEmpty(phoneNumber)) {
            ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_is_empty);
            return null;
        }

        if (!WAUtil.verifyMobile(phoneNumber)) {
            Toast.makeText(activity, R.string.wa_sdk_please_enter_right_phone, Toast.LENGTH_SHORT).show();
            return null;
        }


        if (StringUtil.isEmpty(code)) {
            ToastUtils.showShortToast(activity, R.string.wa_sdk_validate_code_is_empty);
            return null;
        }

        return AccountApi.getInstance().bindMobile(phoneNumber, phoneNumber, null, "", code, countryCode, true, new WACallback() {
            public void handleSuccess(int code, String message, WAResult data) {
                // A success with null data counts as a failed bind: only a failure toast is shown
                // and codeCallback gets no result.
                if (data != null) {
                    if (codeCallback != null) {
                        // The success toast is shown only when a callback was passed.
                        codeCallback.onResult(200);
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_bind_account_success);
                    }
                    WABindResult bindResult = new WABindResult();
                    bindResult.setPlatform("WINGA");
                    // The mark is in the bind page's arguments; missing ones count as fromMark 2,
                    // so the user manager is told.
                    Fragment page = activity instanceof FragmentActivity ? ((FragmentActivity) activity)
                            .getSupportFragmentManager().findFragmentByTag(AccountBindFragment.class.getName()) : null;
                    // findFragmentByTag finds the bind page only if it was added under its class
                    // name as the tag.
                    Bundle bundle = page == null ? null : page.getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    // 1 marks a bind page opened from account switching; 2 is the default
                    int fromMark = bundle.getInt("account_bind_page_from_mark", 2);
                    if (fromMark == 1) {
                        AccountSwitchManager.getInstance().onBoundAccountChanged(true, bindResult);
                    } else {
                        UserManager.getInstance().onBoundAccountChanged(true, bindResult);
                    }
                } else {
                    ToastUtils.showShortToast(activity, R.string.wa_sdk_bind_faild);
                }
            }

            @Override
            public void onCancel() {
                if (codeCallback != null) {
                    // Cancellation reports -100 to the callback and shows no toast.
                    codeCallback.onResult(-100);
                }
            }


            public void handleError(int errorCode, String errorMessage, WAResult data, Throwable tr) {
                if (codeCallback != null) {
                    // The callback gets the raw error code before a toast is chosen, so it sees
                    // codes such as 4031 or 4033 unchanged.
                    codeCallback.onResult(errorCode);
                }
                switch (errorCode) {
                    case 4031:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_registered);
                        break;
                    case -402:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_network_error);

                        break;
                    case 500:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_server_error);
                        break;
                    case 4033:
                        // For 4033 the server's errorMessage is shown as given instead of a
                        // localized string.
                        ToastUtils.showShortToast(activity, errorMessage);
                        break;
                    default:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_bind_faild);
                        break;
                }
            }

            @Override
            public void onError(int code, String message, Object data, Throwable tr) {
                handleError(code, message, (WAResult) data, tr);
            }

            @Override
            public void onSuccess(int code, String message, Object data) {
                handleSuccess(code, message, (WAResult) data);
            }
        });
    }

    /**
     * Reflects the last outcome of a code request, not whether one is in flight: it stays true
     * after a success until a later request fails or is cancelled, or setCodeSending(false) is
     * called.
     */
    public boolean isCodeSending() {
        return codeSending;
    }
}
