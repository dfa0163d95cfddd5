package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WABindResult;

/**
 * Base of the account managers (the account manager and the CN account switch): the sink of the
 * bind and real-name events that their pages report, which each hands on to its WAAccountCallback.
 */
public abstract class BaseAccountManager {

    public abstract void onBoundAccountChanged(boolean isSuccess, WABindResult result);

    public abstract void onRealNameAuthChanged(WAResult result);
}
