package com.wa.sdk.firebase;

/**
 * Push services of the SDK.
 */
public final class WAPushProxy {

    /**
     * The device's push token.
     */
    public static String getFirebaseDeviceToken() {
        return PushService.getToken();
    }
}
