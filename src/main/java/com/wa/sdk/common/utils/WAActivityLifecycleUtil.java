/*
 * Counts the activities that are started and not yet stopped, to notice when the app returns to
 * the foreground, and holds the most recently resumed activity. init must run first with an
 * activity, because only then are the lifecycle callbacks registered. Later events update the
 * count and the current activity.
 */
package com.wa.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wa.sdk.common.WAActivityManager;
import com.wa.sdk.core.WASdkProperties;

/**
 * Follows the app's activities: the resumed one becomes {@link WAActivityManager}'s current
 * activity, and a new session id starts whenever the app comes to the foreground.
 */
public final class WAActivityLifecycleUtil implements Application.ActivityLifecycleCallbacks {

    private static final WAActivityLifecycleUtil INSTANCE = new WAActivityLifecycleUtil();

    private Application mApplication;
    private Activity mTopActivity;
    /**
     * Activities started and not yet stopped; zero means every activity has stopped.
     */
    private int mStartedCount;

    private WAActivityLifecycleUtil() {
    }

    public static WAActivityLifecycleUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Registers once; the given activity is the current one until another resumes.
     */
    public synchronized void init(Activity activity) {
        setTopActivity(activity);
        if (mApplication != activity.getApplication()) {
            if (mApplication != null) {
                mApplication.unregisterActivityLifecycleCallbacks(this);
            }
            mApplication = activity.getApplication();
            mApplication.registerActivityLifecycleCallbacks(this);
            // Registering afresh resets the count and starts both session ids, treating the given
            // activity as already in the foreground.
            mStartedCount = 1;
            WASdkProperties.getInstance().updateAppSessionId();
            WASdkProperties.getInstance().updateSessionId();
        }
    }

    public Activity getTopActivity() {
        return mTopActivity;
    }

    private void setTopActivity(Activity activity) {
        mTopActivity = activity;
        WAActivityManager.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from 0 to 1 renews the session id, as when the app comes back after every
        // activity stopped. The app session id is left unchanged.
        if (mStartedCount++ == 0) {
            WASdkProperties.getInstance().updateSessionId();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setTopActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative, for example on the stop of an activity
        // started before registration.
        if (mStartedCount > 0) {
            mStartedCount--;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mTopActivity == activity) {
            mTopActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
