package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuResult;

/**
 * Base for pay components. Every method is a no-op that never calls its callback unless a
 * subclass overrides it.
 */
public abstract class WAIPay {

    public void initialize(Context context, WACallback<WAResult> callback) { }

    public boolean isPayServiceAvailable(Context context) {
        return false;
    }

    /**
     * @param productId WINGA 组件为商品 ID；渠道组件收到的是 WA 订单号
     */
    public void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) { }

    public void payUI(Activity activity, WASdkPayChannel channel, WACallback<WAPurchaseResult> callback) { }

    public void queryInventory(WACallback<WASkuResult> callback) { }
}
