package com.wa.sdk.aihelp;

/**
 * Constants of the customer-support (AIHelp) component.
 */
public final class WACscConstants {

    public static final String TAG = "WA_CSC";

    private WACscConstants() {
    }
}
