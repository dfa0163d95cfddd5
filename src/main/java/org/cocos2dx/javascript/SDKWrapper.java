/*
 * A process-wide holder for the Context passed to init. getContext returns null until
 * AppActivity's onCreate calls init, and a later init replaces the stored value.
 */
package org.cocos2dx.javascript;

import android.content.Context;

public class SDKWrapper {

    private static SDKWrapper mInstance = null;

    private Context mContext = null;

    public static SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
