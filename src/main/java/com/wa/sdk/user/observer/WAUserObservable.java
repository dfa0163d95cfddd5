/*
 * Keeps a list of user observers guarded by this object's lock and notifies each one when the
 * first game entry is reported.
 */
package com.wa.sdk.user.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The observers of a user component.
 */
public class WAUserObservable {

    private final List<WAUserObserver> mObservers = new ArrayList<>();

    public synchronized void registerObserver(WAUserObserver observer) {
        // Null observers and ones already registered (compared by equals) are ignored, so each
        // observer is notified at most once per event.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void unregisterObserver(WAUserObserver observer) {
        mObservers.remove(observer);
    }

    public void notifyFirstEnterGame() {
        List<WAUserObserver> observers;
        synchronized (this) {
            // The list is copied under the lock and the observers are called outside it, so an
            // observer can unregister itself during notification without a
            // ConcurrentModificationException.
            observers = new ArrayList<>(mObservers);
        }
        for (WAUserObserver observer : observers) {
            observer.onFirstEnterGame();
        }
    }
}
