/*
 * Shows the logged-in account's user id, read from WASdkProperties, under a titled bar with back
 * and change-account buttons. The change button does not switch the account itself; it pushes
 * AccountChangeWarningFragment on top with addFragment.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.core.WASdkProperties;

/**
 * CN 账号中心：当前登录的账号，与更换账号的入口（先经 {@link AccountChangeWarningFragment} 提示）。
 */
public class AccountCenterFragment extends BaseFragment {

    public static AccountCenterFragment newInstance(Bundle args) {
        AccountCenterFragment fragment = new AccountCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_center, container, false);
        view.findViewById(R.id.ibtn_cn_user_titlebar_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_cn_user_titlebar_title)).setText(R.string.wa_sdk_account_center);
        ((TextView) view.findViewById(R.id.wa_sdk_tv_cn_account_id)).setText(
                getString(R.string.wa_sdk_cn_account_id, WASdkProperties.getInstance().getUserId()));
        // Handled in onClick together with the title bar's back button.
        view.findViewById(R.id.wa_sdk_btn_cn_account_change).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (R.id.ibtn_cn_user_titlebar_back == v.getId()) {
            goBack();
        } else if (R.id.wa_sdk_btn_cn_account_change == v.getId()) {
            // Null arguments: the warning page is created with no bundle.
            addFragment(AccountChangeWarningFragment.newInstance(null));
        }
    }
}
