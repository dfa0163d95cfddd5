/*
 * Dialog that lets the user bind either a mobile number or an email, switching between two page
 * objects with a pair of tabs. It reports the outcome through BindCallback. A successful bind from
 * either page marks the dialog finished, sends code 200 with the result and dismisses it. Any
 * other dismissal, such as the close button, reports onCancel instead, and every dismissal
 * releases both pages.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.wa.sdk.user.model.WABindResult;

public class BindDialog extends Dialog {

    public BindDialog(Context context) {
        super(context, R.style.WASdkWaUiDialogTheme);
        setupWindow();
    }

    private Button mobileTab, emailTab;

    private BindMobilePage mobilePanel;
    private BindEmailPage emailPanel;

    private BindCallback callback;
    /**
     * Set before dismissing on success, so dismiss() does not also report a cancel for the same
     * dialog.
     */
    private boolean finished;

    @Override
    public void dismiss() {
        // setCallback must be called before the dialog can be dismissed, since the callback is
        // used here without a check.
        super.dismiss();
        if (!finished) {
            callback.onCancel();
        }
        mobilePanel.release();
        emailPanel.release();
    }

    private void setupWindow() {
        setContentView(R.layout.wa_sdk_dialog_bind_wa);

        setCanceledOnTouchOutside(false);

        Resources resources = getContext().getResources();
        float screenW = resources.getDisplayMetrics().widthPixels;
        float screenH = resources.getDisplayMetrics().heightPixels;
        boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is 95% of the side that runs across the screen in portrait. For example, 1080x1920
        // portrait gives 1026, and 1920x1080 landscape uses the 1080 height and also gives 1026.
        if (isPortrait) {
            params.width = (int) (screenW * 0.95f);
        } else {
            params.width = (int) (screenH * 0.95f);
        }

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        // AccountApi is initialized here, before bindListeners builds the two pages.
        AccountApi.getInstance().initialize(getContext());

        bindListeners();

        // default select mobile page
        selectTab(0);
    }

    private void bindListeners() {
        mobileTab = findViewById(R.id.wa_sdk_tab_bind_mobile);
        emailTab = findViewById(R.id.wa_sdk_tab_bind_email);
        mobileTab.setOnClickListener(this::onMobileTabClick);
        emailTab.setOnClickListener(this::onEmailTabClick);

        ImageButton close = findViewById(R.id.wa_sdk_ibtn_close);
        close.setOnClickListener(this::onCloseClick);

        // The pages are built only after the tab views are found, and before selectTab touches the
        // pages.
        mobilePanel = new BindMobilePage(this);
        mobilePanel.setListener(this::onMobileBound);
        
        emailPanel = new BindEmailPage(this);
        emailPanel.setListener(this::onEmailBound);

        // default select mobile page
        selectTab(0);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onEmailTabClick(View v) {
        selectTab(1);
    }

    private void onEmailBound(WABindResult info) {
        finished = true;
        callback.onResult(200, "success", info);
        dismiss();
    }

    private void onMobileTabClick(View v) {
        selectTab(0);
    }

    private void onMobileBound(WABindResult info) {
        finished = true;
        callback.onResult(200, "success", info);
        dismiss();
    }

    /**
     * Index 0 is the mobile tab and 1 is the email tab; any other value deselects and hides both.
     */
    private void selectTab(int index) {
        mobileTab.setSelected(index == 0);
        emailTab.setSelected(index == 1);

        mobilePanel.setMobileVisible(index == 0);
        emailPanel.setEmailVisible(index == 1);
    }

    public interface BindCallback {
        void onResult(int code, String msg, WABindResult result);
        void onCancel();
    }

    public void setCallback(BindCallback callback) {
        this.callback = callback;
    }

}
