package com.wa.sdk.wa;

/**
 * Log tags of the WA SDK.
 */
public final class LogTags {

    public static final String TAG = "WA_SDK";
    public static final String SDK = "WA_SDK_INNER";

    private LogTags() {
    }
}
