package com.wa.sdk.user.observer;

/**
 * Told of user events by {@link WAUserObservable}.
 */
public interface WAUserObserver {

    void onFirstEnterGame();
}
