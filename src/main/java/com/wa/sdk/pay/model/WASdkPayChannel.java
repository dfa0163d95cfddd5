/*
 * A pay channel read from one JSON object. The four fields read from JSON are fixed at
 * construction, and only extInfo can change afterwards.
 */
package com.wa.sdk.pay.model;

import org.json.JSONObject;

/**
 * 订单可用的支付渠道。payMethod：1 渠道支付组件，2 WEBPAY 网页支付，3 交给外部（payUrl）
 */
public class WASdkPayChannel {
    private final String channelName;
    private final int payMethod;
    private final String logoUrl;
    private final String payUrl;
    private String extInfo;

    /**
     * optString and optInt never throw. A missing channelName gives "" and a missing payMethod
     * gives 0, which is none of the three documented pay methods.
     */
    public WASdkPayChannel(JSONObject object) {
        channelName = object.optString("channelName");
        payMethod = object.optInt("payMethod");
        logoUrl = object.optString("logoUrl");
        payUrl = object.optString("payUrl");
    }

    public String getChannelName() {
        return channelName;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
