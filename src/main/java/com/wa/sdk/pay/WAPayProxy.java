/*
 * Forwards pay calls to the WINGA platform's PAY component, looked up again on every call. When no
 * component exists, the methods that take a callback report error -102 at once on the caller's
 * thread, and isPayServiceAvailable returns false.
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

/**
 * 支付相关接口
 */
public final class WAPayProxy {

    private static WAIPay getPay() {
        return (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
    }

    public static void initialize(Context context, WACallback<WAResult> callback) {
        WAIPay iPay = getPay();
        if (iPay == null) {
            // The callback is used here without a null check, so callers must pass one.
            callback.onError(-102, "Pay not supported by sdk", null, null);
            return;
        }
        iPay.initialize(context, callback);
    }

    public static boolean isPayServiceAvailable(Context context) {
        WAIPay iPay = getPay();
        return iPay != null && iPay.isPayServiceAvailable(context);
    }

    /**
     * productId is passed through unchanged, and its meaning depends on which component receives
     * it (see WAIPay.pay).
     */
    public static void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        WAIPay iPay = getPay();
        if (iPay == null) {
            callback.onError(-102, "Pay not supported by sdk", null, null);
            return;
        }
        iPay.pay(activity, productId, extInfo, callback);
    }

    public static void queryInventory(WACallback<WASkuResult> callback) {
        WAIPay iPay = getPay();
        if (iPay == null) {
            callback.onError(-102, "Pay not supported by sdk", null, null);
            return;
        }
        iPay.queryInventory(callback);
    }
}
