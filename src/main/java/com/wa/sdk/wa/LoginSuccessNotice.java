package com.wa.sdk.wa;

import android.app.Activity;
import android.widget.Toast;

/**
 * The short "logged in" notice shown after a login from an SDK page.
 */
public class LoginSuccessNotice {

    private final Activity activity;

    public LoginSuccessNotice(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        Toast.makeText(activity, R.string.wa_sdk_login_success_notice, Toast.LENGTH_SHORT).show();
    }
}
