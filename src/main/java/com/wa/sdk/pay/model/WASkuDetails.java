/*
 * An item read from one JSON object, with all fields fixed at construction.
 */
package com.wa.sdk.pay.model;

import org.json.JSONObject;

/**
 * 商品信息
 */
public class WASkuDetails {
    private final String sku;
    private final String title;
    /**
     * 商品对应的游戏币数量
     */
    private final long virtualCurrency;

    /**
     * Missing keys do not throw: sku and title become "" and virtualCurrency becomes 0.
     */
    public WASkuDetails(JSONObject object) {
        sku = object.optString("sku");
        title = object.optString("title");
        virtualCurrency = object.optLong("virtualCurrency");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public long getVirtualCurrency() {
        return virtualCurrency;
    }
}
