/*
 * Defines the hooks a common component may override. The host forwards activity lifecycle events
 * and permission results here, and callers ask for logging, permission checks, the float view and
 * the channel's services. Every method here does nothing, and the ones with a return value give
 * false or null, so callers must handle a null ad page or analytics object.
 */
package com.wa.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wa.sdk.WAActivityAnalytics;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;

/**
 * Base for common (CMN) components: activity lifecycle, permissions, log viewer and the channel's
 * common services. No-op defaults; a callback is not called unless a subclass overrides the method.
 */
public abstract class WAICommon {

    public void onCreate(Activity activity, Bundle savedInstanceState) { }

    public void onStart(Activity activity) { }

    public void onRestart(Activity activity) { }

    public void onResume(Activity activity) { }

    public void onPause(Activity activity) { }

    public void onStop(Activity activity) { }

    public void onDestroy(Activity activity) { }

    public void onNewIntent(Activity activity, Intent intent) { }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }

    /**
     * False means this component did not consume the permission result.
     */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public void checkSelfPermission(Activity activity, String permission, WAPermissionCallback callback) { }

    public void checkSelfPermission(Activity activity, String permission, boolean forceCheck, String msgTitle,
                                    String msg, WAPermissionCallback callback) { }

    public void enableLogcat(Activity activity) { }

    public void disableLogcat(Activity activity) { }

    public void log(String tag, String msg) { }

    public void logEvent(String eventCode, String eventArgs, long time, String extend) { }

    public void floatView(Activity activity, boolean visible) { }

    /**
     * By default the return value is null and the callback is never called.
     */
    public WAActivityAdPage getActivityAdPage(Activity activity, WACallback<WAResult> callback) {
        return null;
    }

    public WAActivityAnalytics getActivityAnalytics(Activity activity) {
        return null;
    }

    /**
     * The default never calls the callback, so a caller waiting on it gets no answer unless a
     * subclass overrides this.
     */
    public void getAppUpdateLink(WACallback<String> callback) { }

    public void getAnnouncementInfo(Activity activity) { }
}
