/*
 * Shows a warning screen before an account switch, with a "change" button and a "bind" button. The
 * change button stays disabled under a one-second Timer countdown until it re-enables after five
 * seconds. Back, change and bind clicks all pass through onClick. Back reaches goBack through
 * onReady, while change and bind call goBack and then add the switch or bind screen with a source
 * mark of 1. The Timer field links startCountdown to onDestroyView, which cancels it when the view
 * is torn down.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 账号切换警告 Fragment。
 * <p>
 * 展示切换警告信息，提供"切换"和"绑定"两个操作按钮，
 * 切换按钮带 5 秒倒计时，到时后按钮文字恢复供用户点击。
 */
public class AccountChangeWarningFragment extends BaseFragment {

    /** 直接切换按钮引用 */
    private Button changeButton;
    /** 绑定按钮引用 */
    private Button bindButton;
    /** 按钮冷却倒计时（初始值 5000ms，每次减 1000ms） */
    private int countdownMillis = 5_000;
    /** 冷却倒计时定时器 */
    private Timer countdownTimer;

    /**
     * The caller's bundle is attached through setArguments before the fragment is added, so the
     * framework can restore it if it recreates the fragment.
     */
    public static AccountChangeWarningFragment newInstance(Bundle args) {
        AccountChangeWarningFragment fragment = new AccountChangeWarningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_change_warning, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer exists only after onCreateView has run initViews, so it may still be null
        // here; cancelling stops later ticks from touching views that no longer exist.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * The titlebar back button also lands here through onClick, so both back paths end in the same
     * goBack call.
     */
    @Override
    public void onReady() {
        super.onReady();
        goBack();
    }

    /**
     * 初始化布局视图。
     * <ul>
     *   <li>返回按钮初始化为后退图标</li>
     *   <li>标题设置为警告文案，隐藏 logo</li>
     *   <li>启动 5 秒冷却倒计时</li>
     * </ul>
     */
    private void initViews(View view) {
        ImageButton backButton = view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);

        TextView tvTitle = view.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.wa_sdk_warning);

        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        // This field holds the "go change" button, and the countdown disables it.
        changeButton = view.findViewById(R.id.btn_account_change_go_change);
        changeButton.setOnClickListener(this);

        bindButton = view.findViewById(R.id.btn_account_change_go_bind);
        bindButton.setOnClickListener(this);

        startCountdown();
    }

    /**
     * 启动冷却倒计时。
     * <p>
     * 直接切换按钮初始禁用并显示禁用背景色，每秒更新一次按钮文字上的剩余秒数。
     * 倒计时归零后恢复按钮可点击状态及背景，并停止定时器。
     */
    private void startCountdown() {
        // The button is disabled before the first tick runs, so no click can get through during
        // the countdown.
        changeButton.setEnabled(false);
        changeButton.setBackgroundColor(getColor(R.color.wa_sdk_user_manager_btn_disable_color));
        // The bare label is captured once, so each tick rebuilds the text from it instead of
        // appending a second suffix, for example "Change(5)(4)".
        String buttonText = changeButton.getText().toString();

        countdownTimer = new Timer();
        // A zero delay makes the first "(5)" label appear at once, and the period of 1000 ms sets
        // the one-second step.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the button changes are
                // posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // countdownMillis holds milliseconds. Ticks at 0, 1, 2, 3 and 4 s show
                        // (5) through (1). The tick at 5 s sees 0, restores the label and enables
                        // the button.
                        if (countdownMillis == 0) {
                            changeButton.setText(buttonText);
                            changeButton.setEnabled(true);
                            changeButton.setBackgroundResource(R.drawable.wa_sdk_selector_btn_cn_user);
                            // The timer is cancelled only after the label and background are
                            // restored, so no later tick can overwrite them.
                            countdownTimer.cancel();
                        } else {
                            changeButton.setText(buttonText + "(" + (countdownMillis / 1000) + ")");
                        }
                        // The decrement comes after the check, so tick n sees 5000 - 1000n and the
                        // zero branch fires on the sixth tick.
                        countdownMillis -= 1000;
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        // The three ids match the views that initViews registered with this fragment as their
        // click listener; any other id is ignored.
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onReady();
        } else if (R.id.btn_account_change_go_change == id) {
            navigateToSwitch();
        } else if (R.id.btn_account_change_go_bind == id) {
            navigateToBind();
        }
    }

    /**
     * 导航到账号绑定页面。
     * <p>
     * 返回上一页后打开 {@link AccountBindFragment}，bundle 中带上来源标记。
     */
    private void navigateToBind() {
        // The only argument passed is the int 1 under the bind-page source key, set after goBack
        // has run.
        goBack();
        Bundle bundle = new Bundle();
        bundle.putInt("account_bind_page_from_mark", 1);
        addFragment(AccountBindFragment.newInstance(bundle));
    }

    /**
     * 导航到账号切换页面。
     * <p>
     * 返回上一页后打开 {@link AccountSwitchFragment}，bundle 中带上来源标记。
     */
    private void navigateToSwitch() {
        // This follows the same order as navigateToBind: goBack first, then the switch screen is
        // added with the int 1 under its own source key.
        goBack();
        Bundle bundle = new Bundle();
        bundle.putInt("account_switch_page_from_mark", 1);
        addFragment(AccountSwitchFragment.newInstance(bundle));
    }
}
