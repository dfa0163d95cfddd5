/*
 * Keeps a weak reference to the activity last passed to setCurrentActivity, inside a
 * double-checked lazy singleton, so that activity can still be garbage collected.
 */
package com.wa.sdk.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class WAActivityManager{

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile WAActivityManager mInstance;

    public static WAActivityManager getInstance() {
        if (mInstance == null) {
            synchronized (WAActivityManager.class) {
                if (mInstance == null) {
                    mInstance = new WAActivityManager();
                }
            }
        }

        return mInstance;
    }

    private WeakReference<Activity> mCurrentActivityWeakRef;

    /**
     * Returns null before any setCurrentActivity call, or once the referenced activity has been
     * collected.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (mCurrentActivityWeakRef != null) {
            currentActivity = mCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    private WAActivityManager() {}


    public void setCurrentActivity(Activity activity) {
        mCurrentActivityWeakRef = new WeakReference<>(activity);
    }

}
