/*
 * Stand-in for the billing services (see the class comment): answers "not paid".
 */
package com.wa.sdk.stub;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.UUID;

/**
 * STAND-IN for the billing services (the store's in-app billing as channel GOOGLE, and the web
 * pay page as WEBPAY), which this machine cannot have. Registered as their PAY components in
 * assets/wingsdk/wa_sdk_config.xml. It never takes money and answers "not paid"; only test code
 * may switch {@link #paid} on (by reflection).
 */
public abstract class BillingStandIn extends WAIPay {
    private static boolean paid = false;

    private final String mPlatform;

    protected BillingStandIn(String platform) {
        mPlatform = platform;
    }

    @Override
    public void pay(Activity activity, String orderId, String extInfo, WACallback<WAPurchaseResult> callback) {
        answer(mPlatform, orderId, callback);
    }

    @Override
    public void payUI(Activity activity, WASdkPayChannel channel, WACallback<WAPurchaseResult> callback) {
        answer(channel.getChannelName(), null, callback);
    }

    private static void answer(String platform, String orderId, WACallback<WAPurchaseResult> callback) {
        WAPurchaseResult result = new WAPurchaseResult(paid ? 200 : -1, paid ? "Paid" : "Not paid (billing stand-in)");
        result.setPlatform(platform);
        result.setOrderId(orderId);
        if (paid) {
            result.setPlatformOrderId(platform + "." + UUID.randomUUID());
            callback.onSuccess(result.getCode(), result.getMessage(), result);
        } else {
            callback.onError(result.getCode(), result.getMessage(), result, null);
        }
    }

    public static class Google extends BillingStandIn {
        public Google() {
            super("GOOGLE");
        }
    }

    public static class Webpay extends BillingStandIn {
        public Webpay() {
            super("WEBPAY");
        }
    }
}
