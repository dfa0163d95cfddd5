package com.wa.sdk.wa;

/** Version of the WA SDK, sent with every event. */
public final class WASdkVersion {
    public static final String SDK_VER = "4.3.0";

    private WASdkVersion() {
    }
}
