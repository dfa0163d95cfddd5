/*
 * Static helpers that show a long or short Android toast for an activity, from either text or a
 * string resource id; a null activity makes each call do nothing.
 */
package com.wa.sdk.common.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * toast工具类
 */
public class ToastUtils {
    
    public static void showLongToast(Activity activity, CharSequence text) {
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }
    
    public static void showShortToast(Activity activity, CharSequence text) {
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Toast.makeText looks up resId itself, so an unknown id throws Resources.NotFoundException.
     */
    public static void showLongToast(Activity activity, int resId) {
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
        }
    }
    
    public static void showShortToast(Activity activity, int resId) {
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The private constructor keeps the class static-only.
     */
    private ToastUtils() {
    }
}
