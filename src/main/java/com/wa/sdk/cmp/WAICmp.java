package com.wa.sdk.cmp;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base for consent (CMP) components. No-op defaults.
 */
public abstract class WAICmp {

    public void initialize(Activity activity) { }

    public void showPreferences(FragmentActivity activity) { }
}
