/*
 * Drives the email-binding form inside a dialog: it checks the address, requests a verification
 * code, then sends the email, code and password to bind the account. The send and bind buttons,
 * and the IME actions on the email and second-password fields, all lead into sendEmailCode and
 * submitBind. A shared countdown timer runs on the send button and is stopped by hand when a code
 * request fails or is cancelled. A successful bind goes to an optional EmailBindListener as a
 * WABindResult built in this class, and release() stops the timer and cancels both pending tasks.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WABindResult;

/**
 *
 * 绑定邮箱页面
 */
public class BindEmailPage extends LoginDialogBase {

    /**
     * Host callback for a finished bind; the result it receives is built locally from fixed values
     * and the entered email, not parsed from the server reply.
     */
    public interface EmailBindListener {
        void onBindSuccess(WABindResult bindResult);
    }

    /**
     * Optional; when it is null, a successful bind only hides the loading indicator.
     */
    private EmailBindListener listener;

    private View emailLayout;

    private EditText emailEdit;
    private EditText emailCodeEdit;
    private EditText password1Edit;
    private EditText password2Edit;

    /**
     * Built from the send-code button in initViews; the error and cancel paths call cancel() and
     * then onFinish(), because cancel() alone does not run the end-of-countdown step.
     */
    private CountDownTimer sendCodeTimer;
    /**
     * Kept so release() can cancel a code request that is still running.
     */
    private AsyncTask sendCodeTask;
    private AsyncTask bindTask;

    /**
     * Views are looked up right away in initViews, so the dialog must already hold this page's
     * layout.
     */
    public BindEmailPage(Dialog dialog) {
        super(dialog, null);
        initViews();
    }

    private void initViews() {
        // page email
        emailLayout = findDialogView(R.id.wa_layout_page_email);

        emailEdit = (EditText) findDialogView(R.id.wa_edt_email);
        emailCodeEdit = (EditText) findDialogView(R.id.wa_edt_email_code);
        password1Edit = (EditText) findDialogView(R.id.wa_edt_password_1);
        password2Edit = (EditText) findDialogView(R.id.wa_edt_password_2);

        Button sendEmailCodeBtn = (Button) findDialogView(R.id.wa_btn_send_email_code);
        sendEmailCodeBtn.setOnClickListener(new LoginViewHelper.ClickListener() {
            @Override
            public void onViewClick(View v) {
                sendEmailCode();
            }
        });
        Button bindEmailBtn = (Button) findDialogView(R.id.wa_btn_bind_email);
        bindEmailBtn.setOnClickListener(new LoginViewHelper.ClickListener() {
            @Override
            public void onViewClick(View v) {
                submitBind();
            }
        });
        // 设置 imeOptions，用户可直接选择对应操作
        emailEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The IME send key on the email field triggers the send-code button, and the done key on
        // the second password field triggers the bind button, through listeners tied to those
        // buttons.
        emailEdit.setOnEditorActionListener(new LoginViewHelper.EditorActionListener(sendEmailCodeBtn));
        password2Edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        password2Edit.setOnEditorActionListener(new LoginViewHelper.EditorActionListener(bindEmailBtn));

        // 计时器
        sendCodeTimer = new LoginViewHelper.CodeCountDownTimer(sendEmailCodeBtn);
    }

    /**
     * Stops the timer, hides loading and cancels both tasks, and clears the dialog field only
     * after these steps.
     */
    public void release() {
        sendCodeTimer.cancel();
        hideLoading();
        cancelTask(sendCodeTask);
        cancelTask(bindTask);
        dialog = null;
    }

    /**
     * 发送邮件
     */
    private void sendEmailCode() {
        final String email = emailEdit.getText().toString().trim();

        if (!isValidEmail(email)) {
            showMessage(R.string.wa_sdk_please_input_correct_email);
            return;
        }

        // Started before the request goes out; both failure paths below reset it so the countdown
        // does not keep running after a failed send.
        sendCodeTimer.start();

        // The value 5 is passed here and again to bindAccount in submitBind.
        sendCodeTask = AccountApi.getInstance().requestEmailCode(email, 5, new WACallback() {
            public void handleSuccess(int requestCode, String responseStr, WAResult result) {
                showMessage(R.string.wa_sdk_verification_code_has_sent_to_email);

                // Moves focus to the code field so the user can type the code straight away.
                emailCodeEdit.setFocusable(true);
                emailCodeEdit.requestFocus();
            }

            @Override
            public void onCancel() {
                sendCodeTimer.cancel();
                sendCodeTimer.onFinish();
            }

            public void handleError(int requestCode, String responseStr, WAResult result, Throwable error) {
                sendCodeTimer.cancel();
                sendCodeTimer.onFinish();

                handleSendCodeError(requestCode, responseStr, result, error);
            }

            @Override
            public void onError(int requestCode, String responseStr, Object result, Throwable error) {
                // The untyped callbacks cast their result to WAResult and pass it to the typed
                // handlers above.
                handleError(requestCode, responseStr, (WAResult) result, error);
            }

            @Override
            public void onSuccess(int requestCode, String responseStr, Object result) {
                handleSuccess(requestCode, responseStr, (WAResult) result);
            }
        });
    }

    private void submitBind() {
        // Only the email is trimmed; the code and passwords are used exactly as typed, so spaces
        // count.
        final String email = emailEdit.getText().toString().trim();
        final String emailCode = emailCodeEdit.getText().toString();
        final String pwd1 = password1Edit.getText().toString();
        final String pwd2 = password2Edit.getText().toString();

        if (!isValidEmail(email)) {
            showMessage(R.string.wa_sdk_please_input_correct_email);
            return;
        }

        if (!isValidVerificationCode(emailCode)) {
            showMessage(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }

        // The match check runs before the password rule, so a mismatch is reported even when both
        // entries also break the rule.
        if (!pwd1.equals(pwd2)) {
            showMessage(R.string.wa_sdk_twice_password_not_match);
            return;
        }

        if (!isValidPassword(pwd1)) {
            showMessage(R.string.wa_sdk_password_rule_tips);
            return;
        }

        // Registered before bindAccount is called, so cancelling the dialog during the request
        // cancels bindTask. Phone and the first argument are null here, and the email, password
        // and code are sent.
        setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelBind(dialog);
            }
        });

        // 绑定邮箱
        bindTask = AccountApi.getInstance()
                .bindAccount(null, null, email, pwd1, emailCode, 5, false, new WACallback() {
                    // Fills the result with code 200, message "success", platform "WINGA" and the
                    // trimmed email; nothing from responseStr or result is copied in.
                    public void handleSuccess(int requestCode, String responseStr, WAResult result) {
                        hideLoading();

                        if (null != listener) {
                            WABindResult bindResult = new WABindResult();
                            bindResult.setCode(200);
                            bindResult.setMessage("success");
                            bindResult.setPlatform("WINGA");
                            bindResult.setEmail(email);

                            listener.onBindSuccess(bindResult);
                        }
                    }

                    // Loading is hidden first on every outcome (success, error, cancel).
                    public void handleError(int requestCode, String responseStr, WAResult result, Throwable error) {
                        hideLoading();

                        handleBindError(requestCode, responseStr, result, error);
                    }

                    @Override
                    public void onCancel() {
                        hideLoading();
                    }

                    @Override
                    public void onError(int requestCode, String responseStr, Object result, Throwable error) {
                        handleError(requestCode, responseStr, (WAResult) result, error);
                    }

                    @Override
                    public void onSuccess(int requestCode, String responseStr, Object result) {
                        handleSuccess(requestCode, responseStr, (WAResult) result);
                    }
                });
    }

    /// 点击取消按钮
    private void cancelBind(DialogInterface dialog) {
        // Only the bind task is cancelled; a pending code request keeps running until release().
        cancelTask(bindTask);
    }


    public void setListener(EmailBindListener listener) {
        this.listener = listener;
    }

    public void setEmailVisible(boolean visible) {
        emailLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
