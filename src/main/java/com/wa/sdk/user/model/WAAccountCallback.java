/*
 * Three callbacks, one for each kind of change: the login account, a bound account (with a binding
 * flag), and real-name auth.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Changes made in the account manager.
 */
public interface WAAccountCallback {

    void onLoginAccountChanged(WALoginResult result);

    void onBoundAccountChanged(boolean binding, WABindResult result);

    void onRealNameAuthChanged(WAResult result);
}
