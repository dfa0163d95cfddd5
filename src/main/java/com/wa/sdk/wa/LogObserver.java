package com.wa.sdk.wa;

import android.text.SpannableStringBuilder;

/**
 * Told of each line that WALogcat adds, on the main thread.
 */
public interface LogObserver {

    void onLogAdded(String log);

    void onEventAdded(SpannableStringBuilder event);
}
