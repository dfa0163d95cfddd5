package org.cocos2dx.javascript;

import android.content.Context;

public class SDKWrapper {

    private static SDKWrapper mInstace = null;

    private Context mContext = null;

    public static SDKWrapper getInstance() {
        if (mInstace == null) {
            mInstace = new SDKWrapper();
        }
        return mInstace;
    }

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
