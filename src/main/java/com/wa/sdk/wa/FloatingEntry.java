/*
 * Public holder for one floating button window. A caller fills in the activity, window manager,
 * layout params and view; show adds the view, updateLayout reapplies changed params, and dismiss
 * removes it. show must come before updateLayout or dismiss, since both act on an added view.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * One floating button window on one activity.
 */
public class FloatingEntry {
    public Activity activity;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View view;

    public void show() {
        // The fixed id is set before the view is added to the window.
        view.setId(R.id.wa_sdk_floating_entry);
        windowManager.addView(view, layoutParams);
    }

    public void dismiss() {
        windowManager.removeView(view);
    }

    public void updateLayout() {
        windowManager.updateViewLayout(view, layoutParams);
    }
}
