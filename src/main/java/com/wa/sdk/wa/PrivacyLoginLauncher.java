/*
 * Runs the account login page as a Dialog: launch builds and shows it, and the constructor wires
 * up its views. submitLogin checks the typed account (email or phone number), the email failure
 * freeze and the password, then sends the login through AccountApi. It keeps the returned task so
 * that cancelling the loading view or the page can stop it. A success saves the last email, passes
 * the result to the caller's callback and closes the page with pageCallback.onSuccess; an error
 * either opens the deletion reminder or reports the failure. Cancelling the page reports
 * pageCallback.onCancel.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.LoginEmailLimitHelper;
import com.wa.sdk.wa.user.WALoginSession;

/**
 * The WINGA account login page: email or mobile number with its password. The login result goes to
 * the caller's callback; the page's own outcome (success or cancel) to the launcher's.
 */
public class PrivacyLoginLauncher extends LoginDialogBase {

    /**
     * May be null; only a successful login reaches it.
     */
    private final WACallback callback;
    /**
     * Used without a null check, so launch needs a non-null page callback.
     */
    private final WACallback<Void> pageCallback;
    private final LoginEmailLimitHelper limitHelper;
    private EditText accountEdit;
    private EditText passwordEdit;
    /**
     * The latest login request; it is passed to cancelTask when the loading view or the page is
     * cancelled.
     */
    private AsyncTask loginTask;

    private PrivacyLoginLauncher(Dialog dialog, WACallback callback, WACallback<Void> pageCallback) {
        super(dialog, null);
        this.callback = callback;
        this.pageCallback = pageCallback;
        limitHelper = new LoginEmailLimitHelper(dialog.getContext());
        initViews();
    }

    public static void launch(Activity activity, boolean autoLogin, String entryTag, WACallback callback,
                              WACallback<Void> pageCallback) {
        Dialog dialog = new Dialog(activity, R.style.WASdkWaUiDialogTheme);
        dialog.setContentView(R.layout.wa_sdk_dialog_account_login);
        dialog.setCanceledOnTouchOutside(false);
        // The instance is not kept here; the dialog's listeners refer to it.
        new PrivacyLoginLauncher(dialog, callback, pageCallback);
        dialog.show();
    }

    private void initViews() {
        accountEdit = (EditText) findDialogView(R.id.wa_edt_account);
        // Prefills the last email saved by a successful email login.
        accountEdit.setText(AccountApi.getInstance().getLoginSession().getLastEmail());
        passwordEdit = (EditText) findDialogView(R.id.wa_edt_password);
        Button loginButton = (Button) findDialogView(R.id.wa_btn_account_login);
        loginButton.setOnClickListener(new LoginViewHelper.ClickListener() {
            @Override
            public void onViewClick(View v) {
                submitLogin();
            }
        });
        // The keyboard's action key on the password field presses the login button, so it goes
        // through the same one-second debounce.
        passwordEdit.setOnEditorActionListener(new LoginViewHelper.EditorActionListener(loginButton));
        findDialogView(R.id.wa_btn_account_login_close).setOnClickListener(v -> dialog.cancel());
        // Stops any ongoing login task before telling the launcher that the page was cancelled.
        dialog.setOnCancelListener(d -> {
            cancelTask(loginTask);
            pageCallback.onCancel();
        });
    }

    private void submitLogin() {
        // The account is trimmed but the password is not, so spaces in a password count.
        final String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        final boolean isEmail = isValidEmail(account);
        if (!isEmail && !isValidPhoneNumber(account)) {
            showToast(R.string.wa_sdk_please_input_correct_account);
            return;
        }
        // The failure freeze applies only to email accounts; a phone number skips it.
        if (isEmail && limitHelper.isFrozen()) {
            limitHelper.showOverTips();
            return;
        }
        if (!isValidPassword(password)) {
            showToast(R.string.wa_sdk_password_rule_tips);
            return;
        }
        // showLoading runs before loginTask is assigned, so its cancel listener reads the field
        // when it fires, not at this point.
        showLoading(d -> cancelTask(loginTask));
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(resolveContext(), "WINGA");
        loginTask = AccountApi.getInstance().loginByAccount(account, password, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<String> result) {
                dismissLoading();
                // Only an email login clears the failure count and is saved for prefilling.
                if (isEmail) {
                    limitHelper.reset();
                    AccountApi.getInstance().getLoginSession().saveLastEmail(account);
                }
                handleLoginResult(code, message, result, (c, m, loginResult) -> onLoginSuccess(c, m, loginResult));
            }

            @Override
            public void onError(int code, String message, WAResult<String> result, Throwable e) {
                dismissLoading();
                // Code 4084 with a readable pending result opens the deletion reminder instead of
                // the usual tracking and error handling; if remindDeletion returns false, the code
                // falls through to them.
                if (code == 4084 && remindDeletion(account, result)) {
                    return;
                }
                LoginTrack.getInstance().ghwPostThirdPartyLogin(resolveContext(), "WINGA", "400", "code:" + code + ", message:" + message);
                handleLoginError(code, message, result, e);
                // Failures 4036, 4057 and 4058 on an email account add to the count that isFrozen
                // checks; other codes and phone logins leave the count unchanged.
                if (isEmail && (code == 4036 || code == 4057 || code == 4058)) {
                    limitHelper.recordFailureTimes();
                }
            }

            @Override
            public void onCancel() {
                dismissLoading();
                // A cancelled request is tracked with result "-100" and shows nothing.
                LoginTrack.getInstance().ghwPostThirdPartyLogin(resolveContext(), "WINGA", "-100");
            }
        });
    }

    /**
     * The account is pending deletion: the reminder asks whether to keep it. Continuing revokes the
     * deletion and logs in again; cancelling closes the page.
     *
     * @return false when no reminder is shown
     */
    private boolean remindDeletion(String account, WAResult<String> result) {
        // A null result or null data is passed on as null, and no parsed login result means no
        // reminder.
        final WALoginResult pending = AccountApi.getInstance().readLoginResult(result == null ? null : result.getData());
        if (pending == null) {
            return false;
        }
        return AccountDeletionManager.getInstance().showDeletionRemind(account, new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                // After the revoke succeeds, submitLogin reads the fields again, so every check
                // and the loading view run once more with whatever is typed now.
                AccountDeletionManager.getInstance().revokeAccountDeletion(pending.getUserId(), new WACallback() {
                    @Override
                    public void onSuccess(int code, String message, Object data) {
                        submitLogin();
                    }

                    @Override
                    public void onError(int code, String message, Object data, Throwable e) {
                        handleLoginError(code, message, null, e);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }

            @Override
            public void onError(int code, String message, Object data, Throwable e) {
            }

            @Override
            public void onCancel() {
                // Declining the reminder cancels the page, which runs the cancel listener and
                // reports onCancel.
                dialog.cancel();
            }
        });
    }

    private void onLoginSuccess(int code, String message, WALoginResult loginResult) {
        if (callback != null) {
            callback.onSuccess(code, message, loginResult);
        }
        // The cancel listener is removed first, so this dialog can no longer stop the task or
        // report onCancel after a success.
        dialog.setOnCancelListener(null);
        dialog.dismiss();
        // The caller's callback runs before the page's, and the page reports no data.
        pageCallback.onSuccess(code, message, null);
    }
}
