/*
 * Stand-in for the store's in-app review service (see the class comment).
 */
package com.wa.sdk.stub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the store's in-app review service, which this machine cannot have. It shows no
 * rating card: each launch is recorded in {@link #launched} (the activity it was launched over) and
 * printed, and the flow then completes on the main thread. Like the real service it never tells
 * whether the user rated.
 */
public final class ReviewStandIn {

    public static final List<String> launched = new CopyOnWriteArrayList<>();

    private ReviewStandIn() {
    }

    public static void launchReviewFlow(Activity activity, Runnable onComplete) {
        String name = activity.getClass().getSimpleName();
        launched.add(name);
        System.out.println("[Review] in-app review flow over " + name);
        new Handler(Looper.getMainLooper()).post(onComplete);
    }
}
