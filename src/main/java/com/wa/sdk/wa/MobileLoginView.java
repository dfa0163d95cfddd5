/*
 * Runs the phone-number login panel inside a login dialog: choosing a country dialing code,
 * sending a verification code and submitting the number with the code. The constructor loads the
 * dialing-code list before wiring the views, because initViews may take the first entry as the
 * default country. The selected country exists only as the tag of the flag image;
 * sendVerificationCode and submitLogin both read it from there and stop silently when it is
 * missing. Requests go through AccountApi as AsyncTasks kept in fields so release can cancel them.
 * A successful login saves the number and country to the session so they are prefilled next time.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.wa.common.utils.IntlDialingCodeUtils;
import com.wa.sdk.wa.user.WALoginSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号登录视图
 */
public class MobileLoginView extends LoginDialogBase {

    private View mobileLoginLayout;
    private EditText mobileEditText;
    private EditText codeEditText;
    private ImageView countryFlagView;
    /**
     * Countdown tied to the send-code button; it is started before each code request and is
     * cancelled and finished by hand when that request fails or is cancelled.
     */
    private CountDownTimer sendCodeTimer;
    private MobileLoginListener loginListener;

    /**
     * Untyped list of country entries, filled once in the constructor and shared with every
     * CountryCodePopup; items are cast to CountryInfo when read.
     */
    private final List dialingCodes = new ArrayList<>();

    /**
     * Handles of running requests, kept so release and the loading dialog's cancel can stop them.
     */
    private AsyncTask sendCodeTask;
    private AsyncTask loginTask;
    private AsyncTask pendingTask;


    public MobileLoginView(Dialog dialog, LoginPageCallback settings) {
        super(dialog, settings);
        // 初始化国家代码 数据
        dialingCodes.addAll(IntlDialingCodeUtils.initDialingCodeData(resolveContext()));
        // 初始化视图
        initViews();
    }

    private void initViews() {
        mobileLoginLayout = findDialogView(R.id.wa_layout_mobile_login);

        // The last number and country come from the saved session, so a returning user sees the
        // previous entry prefilled.
        final WALoginSession session = AccountApi.getInstance().getLoginSession();
        String lastMobile = session.getLastMobile();
        CountryInfo lastFlagBean = session.getLastFlagBean();

        // 默认选中第一项
        if (lastFlagBean == null && dialingCodes.size() > 0) {
            // With no saved flag and an empty code list, lastFlagBean stays null. The flag view
            // then gets no tag, and sendVerificationCode and submitLogin return without doing
            // anything.
            lastFlagBean = (CountryInfo) dialingCodes.get(0);
        }

        countryFlagView = (ImageView) findDialogView(R.id.wa_iv_country_flag);
        final View arrow = findDialogView(R.id.iv_arrow);
        // The tag set here is the only record of the selected country that later requests read.
        if (lastFlagBean != null) {
            countryFlagView.setImageResource(IntlDialingCodeUtils.getFlagResId(resolveContext(), lastFlagBean.getFlagName()));
            countryFlagView.setTag(lastFlagBean);
        }

        final View dialingCodeButton = findDialogView(R.id.wa_btn_dialing_code);
        dialingCodeButton.setOnClickListener(new LoginViewHelper.ClickListener() {

            @Override
            public void onViewClick(View button) {
                // The popup width follows the button's parent, so the list spans the whole input
                // row.
                final ViewGroup parent = (ViewGroup) dialingCodeButton.getParent();
                CountryCodePopup popup = new CountryCodePopup(resolveContext(), dialingCodes, parent.getWidth());
                // 设置选中监听，更新国旗
                popup.setOnCountrySelectedListener((country, flagResId) -> {
                    countryFlagView.setImageResource(flagResId);
                    countryFlagView.setTag(country);
                    resetArrow(arrow);
                });
                // 设置取消监听，还原箭头状态
                popup.setOnDismissListener(() -> resetArrow(arrow));
                popup.setOutsideTouchable(true);
                popup.showBelow(dialingCodeButton, parent);
                // The arrow stays selected while the popup is open; the selection listener and the
                // dismiss listener both clear it.
                arrow.setSelected(true);
            }

            private void resetArrow(View arrow) {
                arrow.setSelected(false);
            }

        });


        mobileEditText = (EditText) findDialogView(R.id.wa_edt_login_mobile);
        mobileEditText.setText(lastMobile);
        codeEditText = (EditText) findDialogView(R.id.wa_edt_code_mobile_login);

        final Button sendCodeButton = (Button) findDialogView(R.id.wa_btn_send_code_mobile_login);
        sendCodeButton.setOnClickListener(new LoginViewHelper.ClickListener() {

            @Override
            public void onViewClick(View button) {
                sendVerificationCode();
            }

        });


        final Button loginButton = (Button) findDialogView(R.id.wa_btn_login_mobile);
        loginButton.setOnClickListener(new LoginViewHelper.ClickListener() {

            @Override
            public void onViewClick(View button) {
                submitLogin();
            }

        });

        // Each field's IME action is paired with a button given to
        // LoginViewHelper.EditorActionListener: Send on the number field with the send-code
        // button, Done on the code field with the login button.
        mobileEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mobileEditText.setOnEditorActionListener(new LoginViewHelper.EditorActionListener(sendCodeButton));

        codeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeEditText.setOnEditorActionListener(new LoginViewHelper.EditorActionListener(loginButton));

        // The timer is created last, once its button exists; release calls cancel on it, so
        // initViews must have run before release.
        sendCodeTimer = new LoginViewHelper.CodeCountDownTimer(sendCodeButton);
    }

    /**
     * 发起登录请求
     */
    private void submitLogin() {
        // Policy agreement is checked before anything else, so without it the country and number
        // are never read.
        if (!getSettings().agreePolicy) {
            showToast(R.string.please_agree_to_the_policy_first);
            return;
        }

        final String mobile = mobileEditText.getText().toString().trim();
        final String code = codeEditText.getText().toString().trim();
        // With no country selected the method returns silently, without a toast.
        final CountryInfo countryInfo = (CountryInfo) countryFlagView.getTag();
        if (countryInfo == null) {
            return;
        }
        final String countryCode = countryInfo.getDialingCode();
        LogUtil.d(LogTags.TAG, "区号：" + countryCode + "，手机号：" + mobile);

        // The number is checked before the code, so when both are wrong only the mobile-number
        // toast appears.
        if (!isValidPhoneNumber(mobile)) {
            showToast(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }

        if (!isValidVerificationCode(code)) {
            showToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }

        // Cancelling the loading dialog calls cancelLoginTask, which stops only the login request
        // and not a running code request.
        showLoading(di -> cancelLoginTask(di));

        boolean useSudoku = getSettings().useSudoku;
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(resolveContext(), "WINGA");
        // The dialing code is prefixed directly to the trimmed number, e.g. code "1" and number
        // "5550100" send "15550100". The account from setAccount and the useSudoku setting are
        // passed along as well.
        loginTask = AccountApi.getInstance().loginByMobile(countryCode + mobile, null, code, account, useSudoku, new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object payload) {
                onLoginSuccess(code, message, (WAResult) payload);
            }

            @Override
            public void onError(int code, String message, Object payload, Throwable cause) {
                onLoginError(code, message, (WAResult) payload, cause);
            }

            @Override
            public void onCancel() {
                // Cancel is tracked with status "-100" and only hides the loading view; neither
                // handleLoginResult nor handleLoginError is called.
                LoginTrack.getInstance().ghwPostThirdPartyLogin(resolveContext(), "WINGA", "-100");
                dismissLoading();
            }

            // --------------------------------------------------

            public void onLoginSuccess(int code, String message, WAResult result) {
                // The number and country are saved only after success, using the values captured
                // at submit time rather than the current field contents.
                dismissLoading();
                // 保存登录的手机账号
                final WALoginSession session = AccountApi.getInstance().getLoginSession();
                session.saveLastMobile(mobile);
                session.saveLastFlag(countryInfo);
                handleLoginResult(code, message, result, loginListener);
            }

            public void onLoginError(int code, String message, WAResult result, Throwable cause) {
                // Failure is tracked with status "400" whatever the real code is; the real code
                // and message go into the fail reason text.
                LoginTrack.getInstance().ghwPostThirdPartyLogin(resolveContext(), "WINGA", "400", "code:"+code+", message:"+message);
                dismissLoading();
                handleLoginError(code, message, result, cause);
            }
        });
    }

    @Override
    public void setAccount(String account) {
        // account is held by the base class and is sent as the account argument of the next
        // loginByMobile.
        this.account = account;
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        final CountryInfo tag = (CountryInfo) countryFlagView.getTag();
        if (tag == null) {
            return;
        }

        final String countryCode = tag.getDialingCode();
        final String phone = mobileEditText.getText().toString().trim();

        if (!isValidPhoneNumber(phone)) {
            showToast(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }

        // The countdown starts before the request goes out, so the button counts down while the
        // request is in flight; the error and cancel paths undo it.
        sendCodeTimer.start();
        // 发送验证码
        sendCodeTask = AccountApi.getInstance().requestVerificationCode(countryCode + phone, 8, new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object payload) {
                onSendCodeSuccess(code, message, (WAResult) payload);
            }

            @Override
            public void onError(int code, String message, Object payload, Throwable cause) {
                onSendCodeError(code, message, (WAResult) payload, cause);
            }

            @Override
            public void onCancel() {
                sendCodeTimer.cancel();
                // cancel only stops the ticking; onFinish is then called by hand so the timer's
                // finish handling runs at once.
                sendCodeTimer.onFinish();
            }

            // --------------------------------------------------

            public void onSendCodeSuccess(int code, String message, WAResult result) {
                // 提示验证码已经发送到手机上
                showToast(R.string.wa_sdk_verification_code_has_sent_to_phone);
                // 文本框获取焦点
                codeEditText.setFocusable(true);
                // Focus moves to the code field so the user can type the received code right away.
                codeEditText.requestFocus();
            }

            public void onSendCodeError(int code, String message, WAResult result, Throwable cause) {
                sendCodeTimer.cancel();
                sendCodeTimer.onFinish();
                handleSendCodeError(code, message, result, cause);
            }
        });
    }

    /**
     * Stops the countdown, the loading view and every stored task, then drops the dialog
     * reference, so the view is not meant to be used afterwards.
     */
    public void release() {
        sendCodeTimer.cancel();
        dismissLoading();
        cancelTask(sendCodeTask);
        cancelTask(loginTask);
        cancelTask(pendingTask);
        this.dialog = null;
    }

    /**
     * The DialogInterface argument is not used; only the login request is cancelled.
     */
    private void cancelLoginTask(DialogInterface dialog) {
        cancelTask(loginTask);
    }

    public void setLoginListener(MobileLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setLayoutVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden panel takes no space in the dialog layout.
        mobileLoginLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Declares no methods of its own; it narrows LoginDialogBase.LoginCallback to a type for this
     * view.
     */
    public interface MobileLoginListener extends LoginDialogBase.LoginCallback {

    }

}
