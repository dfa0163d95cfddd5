package com.wa.sdk.firebase;

/**
 * Push services of the SDK.
 */
public final class WAPushProxy {

    /**
     * The device's push token.
     */
    public static String getFireabseDeviceToken() {
        return PushService.getToken();
    }
}
