/*
 * Drives the phone-binding form: the user picks a dialing code from a popup, requests an SMS code,
 * then binds the full number with that code. The chosen dialing code lives in the tag of the flag
 * ImageView, which both sendSmsCode and submitBind read and put in front of the typed number. The
 * dialing-code list is loaded once in the constructor, before initViews reads its first entry as
 * the default. A countdown timer runs on the send button, success goes to an optional
 * MobileBindListener, and release() stops the timer and cancels the pending tasks.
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
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.common.utils.IntlDialingCodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 手机绑定页面
 */
class BindMobilePage extends LoginDialogBase {
    /**
     * Host callback for a finished bind; the result carries the full number that was sent.
     */
    public interface MobileBindListener {
        void onBindSuccess(WABindResult bindResult);
    }

    /**
     * Optional; when it is null, a successful bind only hides the loading indicator.
     */
    private MobileBindListener listener;

    private View mobileLayout;
    private EditText mobileEdit;
    private EditText smsCodeEdit;
    private ImageView countryFlag;
    /**
     * Filled once in the constructor and handed to every popup that opens; final, so the same list
     * object is used throughout.
     */
    private final List<CountryInfo> countryCodes = new ArrayList<>();

    private CountDownTimer sendCodeTimer;
    private AsyncTask sendCodeTask;
    private AsyncTask bindTask;

    /**
     * The list must be filled before initViews, because initViews reads its first entry to set the
     * default flag and code.
     */
    public BindMobilePage(Dialog dialog) {
        super(dialog, null);
        // 初始化国际区号目录数据
        countryCodes.addAll(IntlDialingCodeUtils.initDialingCodeData(resolveContext()));
        initViews();
    }

    private void initViews() {
        // page mobile
        mobileLayout = findDialogView(R.id.wa_layout_page_mobile);

        countryFlag = (ImageView) findDialogView(R.id.wa_iv_country_flag);
        final View arrow = findDialogView(R.id.iv_arrow);
        // With an empty list no default is set, and the flag's tag stays unset until the user
        // picks an entry in the popup.
        if (countryCodes.size() > 0) {
            CountryInfo regionBean = countryCodes.get(0);
            countryFlag.setImageResource(IntlDialingCodeUtils.getFlagResId(resolveContext(), regionBean.getCountryCode()));
            // The tag holds the dialing code string; for a code D and a typed number N, both
            // requests send D followed directly by N, with nothing between them.
            countryFlag.setTag(regionBean.getDialingCode());
        }
        // 国际区号选择窗体
        final View btnRegionCode = findDialogView(R.id.wa_btn_dialing_code);
        btnRegionCode.setOnClickListener(new LoginViewHelper.ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The popup is sized to the width of the button's parent and shown below the
                // button within that parent.
                ViewGroup headerView = (ViewGroup) btnRegionCode.getParent();
                CountryCodePopup regionPopup = new CountryCodePopup(resolveContext(), countryCodes, headerView.getWidth());
                // 设置选择编辑框区号的回调
                regionPopup.setOnCountrySelectedListener((regionBean, flagResId) -> {
                    countryFlag.setImageResource(flagResId);
                    countryFlag.setTag(regionBean.getDialingCode());
                });
                // The arrow is marked selected while the popup is open and cleared again when it
                // is dismissed.
                regionPopup.setOnDismissListener(() -> resetArrow(arrow));
                regionPopup.setOutsideTouchable(true);
                regionPopup.showBelow(btnRegionCode, headerView);
                arrow.setSelected(true);
            }

            private void resetArrow(View arrow) {
                arrow.setSelected(false);
            }
        });

        mobileEdit = (EditText) findDialogView(R.id.wa_edt_mobile);
        smsCodeEdit = (EditText) findDialogView(R.id.wa_edt_sms_code);
        Button sendSmsCodeBtn = (Button) findDialogView(R.id.wa_btn_send_sms_code);
        sendSmsCodeBtn.setOnClickListener(new LoginViewHelper.ClickListener() {
            @Override
            public void onViewClick(View v) {
                sendSmsCode();
            }
        });
        Button bindMobileBtn = (Button) findDialogView(R.id.wa_btn_bind_mobile);
        bindMobileBtn.setOnClickListener(new LoginViewHelper.ClickListener() {
            @Override
            public void onViewClick(View v) {
                submitBind();
            }
        });
        mobileEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The IME send key on the number field triggers the send-code button, and the done key on
        // the code field triggers the bind button.
        mobileEdit.setOnEditorActionListener(new LoginViewHelper.EditorActionListener(sendSmsCodeBtn));
        // 设置 imeOptions，用户可直接选择对应操作
        smsCodeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        smsCodeEdit.setOnEditorActionListener(new LoginViewHelper.EditorActionListener(bindMobileBtn));

        // 计时器
        sendCodeTimer = new LoginViewHelper.CodeCountDownTimer(sendSmsCodeBtn);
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
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // The dialing code is read from the flag's tag and is not checked; only the number is
        // validated below.
        String countryCode = (String) countryFlag.getTag();
        String mobile = mobileEdit.getText().toString().trim();

        if (!isValidPhoneNumber(mobile)) {
            showMessage(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }

        // Started before the request; the error and cancel paths call cancel() and then
        // onFinish(), because cancel() alone does not run the end-of-countdown step.
        sendCodeTimer.start();

        // The value 7 is passed here and again to bindAccount in submitBind, and the target is the
        // dialing code joined to the trimmed number.
        sendCodeTask = AccountApi.getInstance().requestVerificationCode(countryCode + mobile, 7, new WACallback() {
            public void handleSuccess(int requestCode, String responseStr, WAResult result) {
                showMessage(R.string.wa_sdk_verification_code_has_sent_to_phone);

                // Moves focus to the code field so the user can type the code straight away.
                smsCodeEdit.setFocusable(true);
                smsCodeEdit.requestFocus();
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
        String countryCode = (String) countryFlag.getTag();
        String mobile = mobileEdit.getText().toString().trim();
        // Unlike the email page, the code is trimmed here.
        final String smsCode = smsCodeEdit.getText().toString().trim();

        // The log runs before validation, so invalid input is logged as well.
        LogUtil.d(LogTags.TAG, "区号：" + countryCode + "，手机号：" + mobile);

        if (!isValidPhoneNumber(mobile)) {
            showMessage(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }

        if (!isValidVerificationCode(smsCode)) {
            showMessage(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }

        // Registered before bindAccount is called, so cancelling the dialog during the request
        // cancels bindTask.
        setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelBind(dialog);
            }
        });

        // 绑定手机
        final String fullMobile = countryCode + mobile;
        // Only the full number and the SMS code are sent; the email and password arguments are
        // null.
        bindTask = AccountApi.getInstance()
                .bindAccount(null, fullMobile, null, null, smsCode, 7, false, new WACallback() {
                    // Fills the result with code 200, message "success", platform "WINGA" and the
                    // same fullMobile that was sent to the server.
                    public void handleSuccess(int requestCode, String responseStr, WAResult result) {
                        hideLoading();

                        if (null != listener) {
                            WABindResult bindResult = new WABindResult();
                            bindResult.setCode(200);
                            bindResult.setMessage("success");
                            bindResult.setPlatform("WINGA");
                            bindResult.setMobile(fullMobile);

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
        // Only the bind task is cancelled; a pending SMS request keeps running until release().
        cancelTask(bindTask);
    }



    public void setListener(MobileBindListener listener) {
        this.listener = listener;
    }

    public void setMobileVisible(boolean visible) {
        mobileLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }



}
