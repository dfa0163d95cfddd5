package com.wa.sdk.common.model;

import android.content.Intent;

/**
 * Routes activity results to the callback registered for their request code.
 */
public abstract class WACallbackManager {

    public static WACallbackManager getInstance() {
        return WACallbackManagerImpl.INSTANCE;
    }

    public abstract void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callback);

    /**
     * @return true when a registered callback consumed the result
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
