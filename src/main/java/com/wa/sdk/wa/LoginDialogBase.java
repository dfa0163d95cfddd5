/*
 * Shared base for login dialogs: input checks by regular expression, mapping of server error codes
 * to user messages, and turning a raw WAResult into a WALoginResult. deliverLoginResult parses the
 * result data, reports the outcome to LoginTrack as success ("200") or failure ("-1"), and calls
 * the subclass's LoginCallback only on success. The dialog and activity fields decide where views
 * and the context come from: the dialog when it is set, otherwise the activity. The constructor
 * reads dialog.getContext(), so the dialog passed in must not be null.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;

import java.util.regex.Pattern;

/**
 * Base class for login dialogs, contains common logic for sub dialogs
 */
public abstract class LoginDialogBase extends BaseDialog {
    /**
     * Source of views and context; activity is used by findDialogView and resolveContext only when
     * this is null.
     */
    protected Dialog dialog;
    protected Activity activity;
    /**
     * Defaults to the empty string; setAccount replaces it.
     */
    protected String account = "";
    private LoginPageCallback settings;

    public LoginDialogBase(Dialog dialog, LoginPageCallback settings) {
        super(dialog.getContext());
        this.dialog = dialog;
        this.settings = settings;
    }

    /**
     * Delegates with the generic login-failed text as the error message. The callback receives
     * onLoginSuccess whenever the result data parses into a WALoginResult.
     */
    protected void handleLoginResult(int code, String message, WAResult result, LoginCallback callback) {
        deliverLoginResult(code, message, result, callback, R.string.wa_sdk_login_failed);
    }

    /**
     * Known codes get fixed messages: for 4036, 4057 and 4058 the code is appended, e.g.
     * "<incorrect account text> (4057)". Any other code is built by buildErrorMessage.
     */
    protected void handleLoginError(int code, String message, WAResult result, Throwable error) {
        switch (code) {
            case -402:
                showMessage(R.string.wa_sdk_network_error);
                break;
            case 4033:
                showMessage(R.string.wa_sdk_incorrect_verification_code);
                break;
            case 4036:
            case 4057:
            case 4058:
                showMessage(resolveContext().getString(R.string.wa_sdk_incorrect_account_or_password) + " (" + code + ")");
                break;
            default:
                showMessage(buildErrorMessage(R.string.wa_sdk_login_failed, code, message));
                break;
        }
    }

    protected View findDialogView(int id) {
        return dialog != null ? dialog.findViewById(id) : activity.findViewById(id);
    }

    protected boolean isValidPassword(String password) {
        // Accepts 6 to 20 printable ASCII characters from '!' to '~', so "abc123" passes but "abc
        // 123" fails, because a space is below that range.
        String regex = "^[\\x21-\\x7E]{6,20}$";
        return Pattern.matches(regex, password);
    }

    protected boolean isValidVerificationCode(String code) {
        // Exactly six digits, e.g. "012345" passes and "12345" fails.
        String regex = "^\\d{6}$";
        return Pattern.matches(regex, code);
    }

    /**
     * Any failure shows errorMessage and is tracked with "-1" and a reason: either the result is
     * null, or the data does not parse. Success is tracked with "200" before the callback, which
     * may be null and is then skipped.
     */
    protected void deliverLoginResult(int code, String message, WAResult result, LoginCallback callback, int errorMessage) {
        String data = null;
        if (result == null) {
            LogUtil.e(LogTags.TAG, "Login failed, result is null: " + message);
            showErrorMessage(errorMessage);
            LoginTrack.getInstance().ghwPostThirdPartyLogin(resolveContext(), "WINGA", "-1", "result is null. code:" + code + ", message:" + message);
            return;
        }

        // The result data is cast to String here, so it must carry a String for parsing to be
        // reached.
        data = (String) result.getData();
        WALoginResult loginResult = AccountApi.getInstance().parseLoginResult("WINGA", data);
        if (loginResult != null) {
            LoginTrack.getInstance().ghwPostThirdPartyLogin(resolveContext(), "WINGA", "200");
            if (callback != null) {
                callback.onLoginSuccess(code, message, loginResult);
            }
        } else {
            LogUtil.e(LogTags.TAG, "Login failed, loginResult is null: " + message);
            showErrorMessage(errorMessage);
            LoginTrack.getInstance().ghwPostThirdPartyLogin(resolveContext(), "WINGA", "-1", "loginResult is null. code:" + code + ", message:" + message);
        }
    }

    /**
     * Maps errors from sending a verification code; unknown codes become "<send failed
     * text>(code)" with the server message if there is one.
     */
    protected void handleSendCodeError(int code, String message, WAResult result, Throwable error) {
        switch (code) {
            case -402:
                showErrorMessage(R.string.wa_sdk_network_error);
                break;
            case 500:
                showErrorMessage(R.string.wa_sdk_server_error);
                break;
            case 4032:
                showMessage(R.string.wa_sdk_invalid_mobile);
                break;
            case 4054:
                showMessage(R.string.wa_sdk_email_already_exist);
                break;
            default:
                showMessage(buildErrorMessage(R.string.wa_sdk_verification_code_send_fail, code, message));
                break;
        }
    }

    protected LoginPageCallback getSettings() {
        return settings;
    }

    protected boolean isValidEmail(String emailAddress) {
        String regex = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,5}$";
        return Pattern.matches(regex, emailAddress);
    }

    protected Context resolveContext() {
        return dialog == null ? activity : dialog.getContext();
    }

    protected boolean isValidPhoneNumber(String mobile) {
        // Digits only, 1 to 15 of them; a leading '+' or any separator fails.
        return Pattern.matches("^\\d{1,15}$", mobile);
    }

    /**
     * Maps errors from binding an account; the codes handled differ from handleSendCodeError by
     * 4033, 4031 and 4037.
     */
    protected void handleBindError(int code, String message, WAResult result, Throwable error) {
        switch (code) {
            case -402:
                showErrorMessage(R.string.wa_sdk_network_error);
                break;
            case 500:
                showErrorMessage(R.string.wa_sdk_server_error);
                break;
            case 4033:
                showMessage(R.string.wa_sdk_incorrect_verification_code);
                break;
            case 4031:
                showErrorMessage(R.string.wa_sdk_mobile_already_exist);
                break;
            case 4037:
                showErrorMessage(R.string.wa_sdk_invalid_user_information);
                break;
            case 4054:
                showErrorMessage(R.string.wa_sdk_email_already_exist);
                break;
            default:
                showMessage(buildErrorMessage(R.string.wa_sdk_bind_account_failed, code, message));
                break;
        }
    }

    /**
     * E.g. code 4001 with message "timeout" gives "<text>(4001):timeout"; an empty or null message
     * leaves out the colon part, giving "<text>(4001)".
     */
    protected String buildErrorMessage(int msgId, int code, String message) {
        return resolveContext().getString(msgId) + "("
                + code + ")" + (TextUtils.isEmpty(message) ? "" : ":" + message);
    }

    protected boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Receives only success; every failure is shown inside the dialog.
     */
    protected interface LoginCallback {
        void onLoginSuccess(int code, String message, WALoginResult loginResult);
    }
}
