/*
 * Result of a purchase: the code and message from WAResult plus seven string fields. These fields
 * start as null and are filled through the setters by whatever code builds the result.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 支付结果
 */
public class WAPurchaseResult extends WAResult {
    /**
     * None of the seven fields is final. Each can be set more than once, with the last value kept,
     * and no setter checks its argument.
     */
    private String waProductId;
    private String extInfo;
    private String platform;
    private String orderId;
    private String sku;
    private String platformOrderId;
    private String priceCurrencyCode;

    public WAPurchaseResult(int code, String message) {
        super(code, message);
    }

    public String getWAProductId() {
        return waProductId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setWAProductId(String waProductId) {
        this.waProductId = waProductId;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public String toString() {
        // Prints every field in quotes, with unset fields as 'null', and appends WAResult's own
        // toString after the closing brace. For example, a result with only sku set to "a" prints
        // sku='a' and the other six fields as 'null'.
        return "WAPurchaseResult{" +
                "waProductId='" + waProductId + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", platform='" + platform + '\'' +
                ", orderId='" + orderId + '\'' +
                ", sku='" + sku + '\'' +
                ", platformOrderId='" + platformOrderId + '\'' +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                "} " + super.toString();
    }
}
