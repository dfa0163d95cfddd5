/*
 * Binds a mainland China mobile number to the current account: the user enters a number, requests
 * an SMS code, then submits the number and code. Both requests go through BindCodeManager, which
 * returns an AsyncTask. That task is kept in one field, so onDestroyView cancels whichever request
 * was started last. A code request also passes the main-thread countDownHandler, the send button,
 * the message id and the starting seconds used by the button countdown. onDestroyView removes
 * pending countdown messages so that no tick reaches a destroyed view.
 */
package com.wa.sdk.wa;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * CN 手机绑定：手机号与短信验证码，经 {@link BindCodeManager} 发送验证码并绑定到当前账号。
 */
public class AccountBindFragment extends BaseFragment {

    /** 中国大陆手机号的国家区号 */
    private static final int COUNTRY_CODE = 86;
    /**
     * Message id of every countdown tick; onDestroyView removes all messages with this id.
     */
    private static final int WHAT_COUNT_DOWN = 1;
    /**
     * Starting seconds of the countdown, decremented once per tick by countDownHandler.
     */
    private static final int COUNT_DOWN_SECONDS = 60;

    private EditText mobileEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    /**
     * Holds only the task from the latest send or bind click, since each click overwrites it;
     * onDestroyView cancels this one.
     */
    private AsyncTask task;

    /**
     * 验证码按钮倒计时：消息的 arg1 为按钮上显示的秒数，每秒减一，到 0 时按钮恢复可用。
     */
    private final Handler countDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Button button = (Button) msg.obj;
            // Each tick shows one second less and reposts itself: arg1 60 gives 59, which is shown
            // and sent again after 1000 ms; when arg1 reaches 1, left is 0 and the button is
            // enabled and relabelled instead.
            int left = msg.arg1 - 1;
            if (left > 0) {
                button.setText(button.getContext().getString(R.string.wa_sdk_request_validate_code_need_time, String.valueOf(left)));
                // Reusing msg.what keeps every tick of the chain under WHAT_COUNT_DOWN, so
                // removeMessages in onDestroyView can find it.
                sendMessageDelayed(obtainMessage(msg.what, left, 0, button), 1000);
            } else {
                button.setEnabled(true);
                button.setText(R.string.wa_sdk_request_vaild_code);
            }
        }
    };

    /**
     * 绑定结果：200 成功，-100 取消，其他为错误码
     */
    public interface BindCallback {
        void onResult(int code);
    }

    public static AccountBindFragment newInstance(Bundle args) {
        AccountBindFragment fragment = new AccountBindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_bind, container, false);
        view.findViewById(R.id.ibtn_cn_user_titlebar_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_cn_user_titlebar_title)).setText(R.string.wa_sdk_cn_bind_mobile);
        mobileEdit = view.findViewById(R.id.wa_sdk_edt_cn_bind_mobile);
        codeEdit = view.findViewById(R.id.wa_sdk_edt_cn_bind_code);
        sendCodeButton = view.findViewById(R.id.wa_sdk_btn_cn_bind_send_code);
        sendCodeButton.setOnClickListener(this);
        view.findViewById(R.id.wa_sdk_btn_cn_bind).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tick chain before the button it updates is gone.
        countDownHandler.removeMessages(WHAT_COUNT_DOWN);
        cancelTask(task);
    }

    @Override
    public void onClick(View v) {
        // The number is read on every click, including back, because both request branches use it.
        String mobile = mobileEdit.getText().toString().trim();
        if (R.id.ibtn_cn_user_titlebar_back == v.getId()) {
            goBack();
        } else if (R.id.wa_sdk_btn_cn_bind_send_code == v.getId()) {
            task = BindCodeManager.getInstance().sendValidateCode(getActivity(), countDownHandler, sendCodeButton,
                    COUNTRY_CODE, mobile, WHAT_COUNT_DOWN, COUNT_DOWN_SECONDS);
        } else if (R.id.wa_sdk_btn_cn_bind == v.getId()) {
            task = BindCodeManager.getInstance().bindAccount(getActivity(), mobile, codeEdit.getText().toString().trim(),
                    COUNTRY_CODE, code -> {
                        // Only 200 leaves the page; the cancel code and error codes keep the user
                        // here to try again.
                        if (code == 200) {
                            goBack();
                        }
                    });
        }
    }
}
