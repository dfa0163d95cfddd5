/*
 * Declares the login-funnel events a platform reporter must handle. Every method is abstract, so a
 * subclass implements all ten, and each takes a Context as its first argument.
 */
package com.wa.sdk.track;

import android.content.Context;

/**
 * Login-funnel events forwarded by {@link LoginTrack}. Implemented by each platform's reporter.
 */
public abstract class WAILoginTrack {

    public abstract void ghwCallLoginUI(Context context, int argLoginType);

    public abstract void ghwInitiatedLoginWay(Context context);

    public abstract void ghwInitiatedPlatformLogin(Context context, String platform);

    public abstract void ghwPostLoginWay(Context context, String loginWay);

    public abstract void ghwPostThirdPartyLogin(Context context, String platform, String status);

    /**
     * Overload of the method above that also carries an error code. Implementers must provide
     * both, since neither calls the other.
     */
    public abstract void ghwPostThirdPartyLogin(Context context, String platform, String status, String errorCode);

    public abstract void ghwPostWingLogin(Context context, String userId);

    public abstract void ghwPrivacyClick(Context context, int privacyAgree);

    public abstract void ghwShowLoginWindow(Context context, boolean showDialog, int loginType);

    public abstract void ghwShowLoginWindowSuccess(Context context);
}
