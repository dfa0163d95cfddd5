/*
 * Shows the page that follows a successful bind; its one button dismisses the whole dialog, and
 * setSuccessVisible shows or hides the page layout.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

/**
 *
 * 绑定成功页面
 */
class BindSuccessPage extends LoginDialogBase {

    private View successLayout;

    public BindSuccessPage(Dialog dialog) {
        super(dialog, null);
        initViews();
    }

    private void initViews() {
        // Views are read with dialog.findViewById directly, so the dialog must already hold this
        // layout.
        successLayout = dialog.findViewById(R.id.wa_layout_page_success);

        Button loginBtn = dialog.findViewById(R.id.wa_btn_go_to_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick(v);
            }
        });
    }

    public void reset() {

    }

    private void onLoginClick(View v) {
        dialog.dismiss();
    }

    public void setSuccessVisible(boolean visible) {
        successLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
