/*
 * Hosts one account page, chosen by an integer intent extra: switching, account center or binding.
 * Each page is shown as a fragment in a single container. The switch page opens without a session;
 * the other two need a logged-in user, and without one the activity shows a tip and closes. The
 * window is full width in portrait and 60% of the screen width in landscape, and this is reapplied
 * on every configuration change. Activity results go to WACommonProxy first, and setResult lets
 * the caller receive a Bundle wrapped in an Intent.
 */
package com.wa.sdk.wa.user.cn.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.AccountSwitchFragment;
import com.wa.sdk.wa.AccountBindFragment;
import com.wa.sdk.wa.AccountCenterFragment;

public class CNAccountActivity extends BaseActivity {

    /**
     * Intent key for the page choice; when it is absent, getIntExtra yields 0, which matches no
     * page.
     */
    public static final String EXTRA_PAGE_TYPE = "extra_page_type";

    public static final int PAGE_TYPE_ACCOUNT_CENTER = 1;
    public static final int PAGE_TYPE_ACCOUNT_BIND = 2;
    public static final int PAGE_TYPE_ACCOUNT_SWITCH = 3;

    private FrameLayout containerLayout;

    /**
     * overridePendingTransition is called right after finish so that this close uses no enter
     * animation and a slide out to the right.
     */
    @Override
    public void exit() {
        finish();
        overridePendingTransition(0, R.anim.wa_sdk_anim_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When WACommonProxy reports the result as handled, the base class never sees it.
        if (WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation may have changed, so the window width is recomputed.
        updateWindowLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wa_sdk_activity_cn_account);
        // This runs before any addFragmentToStack call, so fragmentContainerId is already assigned
        // when the first fragment is pushed.
        findContainerView();
        updateWindowLayout();

        // 账号中心：1 – 账号中心；2 – 账号绑定; 3 - 账号切换
        int type = getIntent().getIntExtra(EXTRA_PAGE_TYPE, 0);
        // The switch page is checked before the login test, so it opens even with no session; the
        // mark 2 goes to the fragment under its own key.
        if (type == PAGE_TYPE_ACCOUNT_SWITCH) {
            Bundle bundle = new Bundle();
            bundle.putInt("account_switch_page_from_mark", 2);
            addFragmentToStack(AccountSwitchFragment.newInstance(bundle));
            return;
        }
        // Center and bind pages need a login; without one, a tip toast is shown and the screen
        // closes before any fragment is added.
        if (!WASdkProperties.getInstance().isLogin()) {// 如果未登录
            showToast(R.string.wa_sdk_login_not_login_tip);
            exit();
            return;
        }

        Bundle bundle = new Bundle();
        switch (type) {
            case PAGE_TYPE_ACCOUNT_CENTER:
                addFragmentToStack(AccountCenterFragment.newInstance(null));
                break;
            case PAGE_TYPE_ACCOUNT_BIND:
                bundle.putInt("account_bind_page_from_mark", 2);
                addFragmentToStack(AccountBindFragment.newInstance(bundle));
                break;
            // Any other value closes the screen at once, including 0 when the extra is missing.
            default:
                exit();
                break;

        }
    }

    /**
     * Portrait uses full width; landscape uses 60% of the display width, so a 2400 px wide screen
     * gives a 1440 px window. Height always wraps content.
     */
    private void updateWindowLayout() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    private void findContainerView() {
        fragmentContainerId = R.id.wa_sdk_fl_cn_account_container;
        containerLayout = findViewById(R.id.wa_sdk_fl_cn_account_container);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to popBack instead of the default activity behavior.
        popBack();
    }

    /**
     * A null bundle still sends a result, with an empty intent.
     */
    public void setResult(int resultCode, Bundle data) {
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtras(data);
        }
        setResult(resultCode, intent);
    }
}
