/*
 * Switches accounts by opening the SDK login UI from the switch button. A successful login is
 * returned to the hosting CNAccountActivity as RESULT_OK with the WALoginResult under
 * "extra_login_result_data", and then the page calls exitApp. A failed login is logged and shown
 * as a toast. A cancelled login leaves the page unchanged.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;

/**
 * CN 账号切换：用登录界面登录另一个账号，登录结果以 "extra_login_result_data" 返回（RESULT_OK）。
 */
public class AccountSwitchFragment extends BaseFragment {

    public static AccountSwitchFragment newInstance(Bundle args) {
        AccountSwitchFragment fragment = new AccountSwitchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_switch, container, false);
        view.findViewById(R.id.ibtn_cn_user_titlebar_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_cn_user_titlebar_title)).setText(R.string.wa_sdk_account_switch);
        view.findViewById(R.id.wa_sdk_btn_cn_switch_login).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (R.id.ibtn_cn_user_titlebar_back == v.getId()) {
            goBack();
        } else if (R.id.wa_sdk_btn_cn_switch_login == v.getId()) {
            // 直接使用用户登录界面
            WAUserProxy.loginUI(getActivity(), false, new WACallback<WALoginResult>() {
                @Override
                public void onSuccess(int code, String message, WALoginResult result) {
                    // The activity is read again when the callback runs. If it is null or not a
                    // CNAccountActivity, instanceof is false and the login result is dropped
                    // without a result or exit.
                    Activity activity = getActivity();
                    if (activity instanceof CNAccountActivity) {
                        Bundle bundle = new Bundle();
                        // Key under which the host reads the new login result.
                        bundle.putParcelable("extra_login_result_data", result);
                        ((CNAccountActivity) activity).setResult(Activity.RESULT_OK, bundle);
                        // The result is set first so that it is already in place when exitApp
                        // leaves the page.
                        exitApp();
                    }
                }

                @Override
                public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                    // Logs the server message and code; the user only sees a generic toast.
                    LogUtil.e(LogTags.TAG, "账号切换失败：" + message + "(" + code + ")");
                    showShortToast(R.string.wa_sdk_switch_account_login_error);
                }

                // A cancelled login shows nothing, and the user stays on the switch page.
                @Override
                public void onCancel() {
                }
            });
        }
    }
}
