/*
 * Stand-in for the Google, Facebook and VK sign-in SDKs (see the class comment).
 */
package com.wa.sdk.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;

import java.util.UUID;

/**
 * STAND-IN for the Google, Facebook and VK sign-in SDKs (they cannot run here): the "USR"
 * components of GOOGLE, FACEBOOK and VK. Signing in gives this device's stand-in account of the
 * platform (the same id every time) and a fresh token "<account id>.<random>", the form the WA
 * server stand-in reads the account from; the token is then exchanged on the WA server through
 * the WINGA component. No UI, no provider server.
 */
public abstract class StandInSignIn extends WAIUser {

    private final String mPlatform;
    private String mAccountId;

    protected StandInSignIn(String platform) {
        mPlatform = platform;
    }

    @Override
    public void initialize(Context context) {
        try {
            mAccountId = mPlatform.toLowerCase() + "_" + WAUtil.getMD5Hex(mPlatform + WAUtil.getAndroidId(context)).substring(0, 12);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void login(Activity activity, boolean isWindowChange, WACallback<WALoginResult> callback, String loginWay) {
        WAIUser wa = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        wa.loginWA(mPlatform, mAccountId + "." + UUID.randomUUID(), "0", callback, loginWay);
    }

    /**
     * Binding signs in the same way and hands the token to the WINGA component, which binds it to
     * the logged-in WA account.
     */
    @Override
    public void bindingAccount(Activity activity, String platform, String loginToken, WABindCallback callback) {
        WAIUser wa = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        wa.bindingAccount(activity, mPlatform, mAccountId + "." + UUID.randomUUID(), callback);
    }

    @Override
    public void logout() {
        // the stand-in keeps no provider session
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Google extends StandInSignIn {
        public Google() {
            super("GOOGLE");
        }
    }

    public static class Facebook extends StandInSignIn {
        public Facebook() {
            super("FACEBOOK");
        }
    }

    public static class Vk extends StandInSignIn {
        public Vk() {
            super("VK");
        }
    }
}
