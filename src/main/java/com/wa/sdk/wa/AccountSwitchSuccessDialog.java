package com.wa.sdk.wa;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that the account switch is done.
 */
public class AccountSwitchSuccessDialog extends AlertDialog {

    public AccountSwitchSuccessDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.wa_sdk_account_switch_success));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.wa_sdk_ok), (OnClickListener) null);
    }
}
