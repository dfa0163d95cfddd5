/*
 * Defines the module version and derives the shared log tag from it, giving WASDK_WEB_LOGIN4.3.0.
 */
package com.wa.sdk.weblogin;

@SuppressWarnings({"WeakerAccess","SpellCheckingInspection"})
public abstract class WebLoginConstants {

    /**
     * WebLogin 版本号
     */
    public static String VERSION = "WEB_LOGIN4.3.0";

    /**
     * LogUtil LogTag
     */
    public static String TAG = "WASDK_" + VERSION;
}
