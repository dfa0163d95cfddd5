/*
 * Shows the account deletion flow in a window sized as a fraction of the display, starting with
 * DeleteAgreementFragment. The size depends on orientation and is reapplied on rotation; back
 * presses are swallowed, and exit() finishes the activity.
 */
package com.wa.sdk.wa.user.deletion.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.DeleteAgreementFragment;

public class WAAccountDeletionActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_account_deletion);
        // Set before the first fragment is pushed below.
        fragmentContainerId = R.id.wa_sdk_fl_container;

        // The size is applied here once and again on each configuration change, so rotation never
        // leaves the size for the old orientation.
        applyDialogSize(getResources().getConfiguration().orientation);
        addFragmentToStack(DeleteAgreementFragment.newInstance());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        applyDialogSize(newConfig.orientation );

    }

    /**
     * The super call is skipped, so pressing back does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * Portrait uses 90% of the width by 85% of the height, landscape 95% by 95%; a 1080x2400
     * portrait display gives a 972x2040 window.
     */
    private void applyDialogSize(int orientation) {

        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
            params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85f);
        } else {
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95f);
            params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95f);
        }

        getWindow().setAttributes(params);
    }
}
