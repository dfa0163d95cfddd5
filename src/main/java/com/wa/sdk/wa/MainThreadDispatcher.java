package com.wa.sdk.wa;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main (UI) thread, from whatever thread calls it.
 */
public final class MainThreadDispatcher {

    private static final MainThreadDispatcher INSTANCE = new MainThreadDispatcher();

    private MainThreadDispatcher() {
    }

    public static MainThreadDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
