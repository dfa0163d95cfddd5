/*
 * Holds the LogObserver instances registered through android.database.Observable and passes each
 * new log line or event to every one of them.
 */
package com.wa.sdk.wa;

import android.database.Observable;
import android.text.SpannableStringBuilder;

/**
 * The observers of WALogcat's log and event lines.
 */
public class ObserverRegistry extends Observable<LogObserver> {

    public boolean containsObserver(LogObserver observer) {
        synchronized (mObservers) {
            return mObservers.contains(observer);
        }
    }

    public void notifyLogAdded(String log) {
        synchronized (mObservers) {
            // Goes from the last registered observer to the first while holding the list lock, so
            // register and unregister calls wait until all observers have been told.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onLogAdded(log);
            }
        }
    }

    public void notifyEventAdded(SpannableStringBuilder event) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onEventAdded(event);
            }
        }
    }
}
