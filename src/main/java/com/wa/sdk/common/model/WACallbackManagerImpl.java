/*
 * Keeps one callback per request code in a map guarded by this object's lock. Registering again
 * under the same code replaces the earlier callback.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Request-code registry behind {@link WACallbackManager}. Each SDK screen started for a result
 * uses its own request code, {@link RequestCodeOffset#toRequestCode()}.
 */
public class WACallbackManagerImpl extends WACallbackManager {

    static final WACallbackManagerImpl INSTANCE = new WACallbackManagerImpl();

    private static final int REQUEST_CODE_BASE = 0xa500;

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public enum RequestCodeOffset {
        CNUILogin,
        AccountDeletion,
        ApplicationSettings,
        GameReview,
        AccountManager;

        public int toRequestCode() {
            // Codes count up from the base by ordinal: CNUILogin gets 0xa500, and AccountManager,
            // the fifth constant, gets 0xa504. Reordering the constants changes every code.
            return REQUEST_CODE_BASE + ordinal();
        }
    }

    @Override
    public synchronized void registerCallbackImpl(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = mCallbacks.get(requestCode);
        }
        // The callback runs outside the lock, so a slow callback does not hold up registration
        // from other threads. An unknown code yields false.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
