package com.wa.sdk.wa.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the SDK's activities: a fragment container and a back stack of pages.
 */
public class BaseActivity extends FragmentActivity {
    protected int containerId;
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }

    public void addFragmentToStack(Fragment fragment) {
        fragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
    }

    /**
     * Back to the previous page; the first page leaves the activity.
     */
    public void popBack() {
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            exit();
        }
    }

    public void exit() {
        finish();
    }
}
