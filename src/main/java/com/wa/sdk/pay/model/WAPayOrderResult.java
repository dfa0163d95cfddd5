/*
 * Result of creating a payment order, extending WAResult with the order id, product data, the
 * price in a default currency and the virtual currency granted. An instance is built either empty
 * or from a code and message, and setDataFromJSONObject then fills most fields from a JSON
 * response; the rest are set through setters.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import org.json.JSONObject;

/**
 * Pay Order Result class
 */
public class WAPayOrderResult extends WAResult {

    /**
     * 关联的商品Id
     */
    private String productId = null;

    /**
     * 商品名称
     */
    private String productName = null;

    /**
     * 商品描述
     */
    private String productDesc;

    /**
     * 订单orderid
     */
    private String orderId = null;

    /**
     * 默认支持的货币
     */
    private String defaultCurrency = null;

    /**
     * 默认支持货币的商品价格,单位为（1/100万）
     */
    private long defaultAmountMicro = 0;

    /**
     * 获取对应的游戏币
     */
    private String virtualCurrency = null;

    /**
     * 游戏币对应数量
     */
    private long virtualCoinAmount = 0;

    private String extInfo;

    /**
     * Copies seven keys from the response into this object; productId and productDesc are not read
     * here and keep whatever they held before. optString returns an empty string for an absent
     * key, so missing text fields become "" rather than keeping their null defaults. A null object
     * throws NullPointerException on the first line.
     */
    public void setDataFromJSONObject(JSONObject object) {
        setProductName(object.optString("productName"));
        setOrderId(object.optString("orderId"));
        setDefaultCurrency(object.optString("defaultCurrency"));
        // Micro units: a price of 4.99 arrives as 4990000. optLong yields 0 when the key is
        // missing or cannot be converted to a number.
        setDefaultAmountMicro(object.optLong("defaultAmountMicro"));
        setVirtualCurrency(object.optString("virtualCurrency"));
        setVirtualCoinAmount(object.optLong("virtualCoinAmount"));
        setExtInfo(object.optString("extInfo"));
    }

    @Override
    public String toString() {
        // Prints code and message from WAResult explicitly, then appends WAResult's toString;
        // productId, productDesc and extInfo are not printed.
        return "WAUCOrderResult{" +
                "code=" + getCode() +
                ", message='" + getMessage() + '\'' +
                ", productName='" + productName + '\''+
                ", orderId='" + orderId + '\''
                + ", defaultCurrency=" + defaultCurrency
                + ", defaultAmountMicro='" + defaultAmountMicro + '\''
                + ", virtualCoinAmount='" + virtualCoinAmount + '\''
                + ", virtualCurrency='" + virtualCurrency + '\''
                + "} " + super.toString();
    }

    public WAPayOrderResult() {
    }

    public WAPayOrderResult(int code, String message) {
        super(code, message);
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }
}
