package com.wa.sdk.wa.core;

import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * The online parameters of this run, loaded by {@link WACore#loadParameterAsync}. Until they are
 * loaded every switch reads 0 (off).
 */
public class WASdkOnlineParameter {

    private static final WASdkOnlineParameter INSTANCE = new WASdkOnlineParameter();

    private volatile WAParameterResult mClientParameter = new WAParameterResult();

    private WASdkOnlineParameter() {
    }

    public static WASdkOnlineParameter getInstance() {
        return INSTANCE;
    }

    public WAParameterResult getClientParameter() {
        return mClientParameter;
    }

    void setClientParameter(WAParameterResult clientParameter) {
        mClientParameter = clientParameter;
    }
}
