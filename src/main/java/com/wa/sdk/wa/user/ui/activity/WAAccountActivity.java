/*
 * Hosts the account manager screens in a full-screen window under a title bar, pushing
 * AccountManagerFragment as the first entry of a fragment stack. The back button and the title
 * bar's back arrow both go through popBack instead of finishing the activity directly. Activity
 * results go to WACommonProxy first. Fragments can set the title, push further screens with slide
 * animations, and return a Bundle result through setResult.
 */
package com.wa.sdk.wa.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.AccountManagerFragment;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.widget.TitleBar;

public class WAAccountActivity extends BaseActivity {

    private TitleBar titleBar;
    private FrameLayout contentContainer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the proxy reports the result as handled, the base class and fragments never see it.
        if (WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_account);
        initViews();
        initWindow();
        // fragmentContainerId must already be set by initViews, because this call places the
        // fragment in that container.
        addFragmentToStack(AccountManagerFragment.newInstance(null));
    }

    private void initViews() {
        fragmentContainerId = R.id.wa_sdk_fl_account_container;
        titleBar = findViewById(R.id.wa_sdk_tb_account);
        contentContainer = findViewById(R.id.wa_sdk_fl_account_container);
        titleBar.setLeftButton(R.drawable.wa_sdk_ic_title_back, this::onBackClicked);
        titleBar.setTitleTextColor(R.color.wa_sdk_color_white);
    }

    private void onBackClicked(View view) {
        popBack();
    }

    private void initWindow() {
        // When the window extends under a display cutout, the callback's top inset moves the title
        // bar down so it is not covered.
        setDisplayCutoutFullScreen(getWindow(),
                (left, topMargin, right, bottom) -> applyTopMargin(left, topMargin, right, bottom));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize includes the system bar areas, so the window spans the whole physical
        // display.
        windowManager.getDefaultDisplay().getRealSize(size);
        layoutParams.width = size.x;
        layoutParams.height = size.y;
        getWindow().setAttributes(layoutParams);
    }

    private void applyTopMargin(int left, int topMargin, int right, int bottom) {
        // A zero or negative inset leaves the layout margin unchanged.
        if (topMargin > 0) {
            LogUtil.w(LogTags.TAG, "AccountManager", "set margin top:" + topMargin);
            // The cast only holds while the title bar's parent in the layout is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
            layoutParams.topMargin = topMargin;
            titleBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * A null Bundle still produces an empty Intent, so the caller always receives non-null result
     * data.
     */
    public void setResult(int resultCode, Bundle data) {
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtras(data);
        }
        setResult(resultCode, intent);
    }

    public void addFragmentToStackWithAnimation(Fragment fragment) {
        // The four slide animations go to the base method, sliding a new screen in from the right
        // and the old one out to the left.
        super.addFragmentToStackWithAnimation(fragment, R.anim.wa_sdk_anim_in_from_right,
                R.anim.wa_sdk_anim_out_to_left, R.anim.wa_sdk_anim_in_from_left,
                R.anim.wa_sdk_anim_out_to_right);
    }

    public void setTitleText(int textId) {
        // The guard covers calls made before initViews has found the title bar.
        if (titleBar == null) {
            return;
        }
        titleBar.setTitleText(textId);
    }

    @Override
    public void onBackPressed() {
        popBack();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Hiding runs again each time focus returns, since the navigation bar can reappear
            // after dialogs or system overlays.
            hideNavBar(getWindow());
        }
    }

    @Override
    public void exit() {
        finish();
        // This call must follow finish so the closing screen slides out to the right with no enter
        // animation.
        overridePendingTransition(0, R.anim.wa_sdk_anim_out_to_right);
    }

}
