/*
 * Payment report record describing one purchase attempt: platform and WA order ids, user and
 * server, prices in micro units, virtual currency, timing and an order status taken from
 * WAPayReportResult's constants. It converts to and from JSON by reflection through BeanRefUtil,
 * so the JSON keys are the Java field names and renaming a field changes the serialized form.
 * Extra key/value pairs can be attached in mExtras, but toJSON leaves them out.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class WAPayReportBean {
    private String platform = "";
    private String platformOrderId = "";
    private String platformPayToken = "";
    /**
     * User, game user and server ids default to "-1" and the platform and order ids to "", so a
     * bean that was never filled still reports non-null placeholders for them.
     */
    private String userId = "-1";
    private String gameUserId = "-1";
    private String serverId = "-1";
    private long defaultAmountMicros;
    private String defaultCurrency;
    private long priceAmountMicros;
    private String orderId = "";
    /**
     * Stamped when the object is created, including when fromJSON builds one before copying values
     * in.
     */
    private long purchaseTime = System.currentTimeMillis();
    private long duration = 0;
    private int orderStatus;// refer to WAPayReportResult status const
    private long virtualCoinAmount;
    private String virtualCurrency;
    private String productName;
    private int noPostEvent = 0;
    private String channelProductId;

    /**
     * The only Map-valued field, so toJSON skips it and its contents never reach the serialized
     * form.
     */
    private Map<String, Object> mExtras = new HashMap<>();

    /**
     * Creates a default bean, takes its field map from BeanRefUtil and overwrites every entry with
     * the JSON value of the same key, using opt, which yields null for keys the JSON lacks;
     * BeanRefUtil then writes the map back into the bean. Only the JSONObject constructor can
     * throw here, so malformed input is logged and the bean comes back with its defaults
     * untouched, for example purchaseTime still holding the creation time.
     */
    public static WAPayReportBean fromJSON(String json) {
        WAPayReportBean bean = new WAPayReportBean();
        Map<String, Object> fieldMap = BeanRefUtil.getFieldValueMap(bean);
        Set<String> fieldNames = fieldMap.keySet();
        try {
            JSONObject jsonObject = new JSONObject(json);
            for (String fieldName : fieldNames) {
                fieldMap.put(fieldName, jsonObject.opt(fieldName));
            }
            BeanRefUtil.setFieldValues(bean, fieldMap);
        } catch (JSONException e) {
            LogUtil.e("WA_INTERFACE_4.3.0", "Parse from json error," +
                    "JSON string: " + json + "\n" + LogUtil.getStackTrace(e));
        }
        return bean;
    }

    public WAPayReportBean() {
    }

    /**
     * Sets nine fields; gameUserId, platformOrderId, platformPayToken, defaultCurrency,
     * productName and the rest keep their defaults.
     */
    public WAPayReportBean(String platform, String userId, String serverId, String orderId
            , long defaultAmountMicros, long priceAmountMicros, long virtualCoinAmount, String virtualCurrency, int orderStatus) {
        this.platform = platform;
        this.userId = userId;
        this.serverId = serverId;
        this.orderId = orderId;
        this.defaultAmountMicros = defaultAmountMicros;
        this.priceAmountMicros = priceAmountMicros;
        this.orderStatus = orderStatus;
        this.virtualCoinAmount = virtualCoinAmount;
        this.virtualCurrency = virtualCurrency;
    }

    /**
     * Maps a null id to "", so callers never see null from this getter, unlike the other String
     * getters.
     */
    public String getChannelProductId() {
        return channelProductId == null ? "" : channelProductId;
    }

    /**
     * 默认币种的价格*1000000
     *
     * @return
     */
    public long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    /**
     * 默认币种
     *
     * @return
     */
    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    /**
     * 花费多少时间完成支付
     *
     * @return
     */
    public long getDuration() {
        return duration;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public int getNoPostEvent() {
        return noPostEvent;
    }

    /**
     * Wa order id
     *
     * @return
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * 订单状态：1，支付渠道支付成功；2，支付渠道支付失败；3，用户取消支付；4，渠道复核支付订单失败
     *
     * @return
     */
    public int getOrderStatus() {
        return orderStatus;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public String getPlatformPayToken() {
        return platformPayToken;
    }

    /**
     * 价格*1000000
     *
     * @return
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getProductName() {
        return productName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUserId() {
        return userId;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }


    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public void setDefaultAmountMicros(long defaultAmountMicros) {
        this.defaultAmountMicros = defaultAmountMicros;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setNoPostEvent(int noPostEvent) {
        this.noPostEvent = noPostEvent;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public void setPlatformPayToken(String platformPayToken) {
        this.platformPayToken = platformPayToken;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    /**
     * Returns null for an empty key, a missing key or a null map; StringUtil.isEmpty decides what
     * counts as empty.
     */
    public Object getExtra(String key) {
        if (!StringUtil.isEmpty(key) && mExtras != null) {
            if (mExtras.containsKey(key)) {
                return mExtras.get(key);
            }
        }
        return null;
    }

    /**
     * Ignores empty keys and null values, so putExtra(key, null) cannot remove an existing entry;
     * a repeated key overwrites the old value.
     */
    public void putExtra(String key, Object value) {
        if (!StringUtil.isEmpty(key) && value != null) {
            if (mExtras != null) {
                mExtras.put(key, value);
            }
        }
    }

    /**
     * Walks the reflected field map and puts each value under its field name, skipping Map values.
     * JSONObject.put drops a key whose value is null, so unset Strings such as defaultCurrency are
     * absent from the output rather than written as null. A field that put rejects is logged and
     * left out while the remaining fields are still written.
     */
    public String toJSON() {
        Map<String, Object> fieldMap = BeanRefUtil.getFieldValueMap(this);
        JSONObject jsonObject = new JSONObject();
        Set<String> keySet = fieldMap.keySet();
        for (String key : keySet) {
            try {
                Object value = fieldMap.get(key);
                if (value instanceof Map) {
                    continue;
                }
                jsonObject.put(key, value);
            } catch (JSONException e) {
                LogUtil.e("WA_INTERFACE_4.3.0", "Error to add field "
                        + key + " to JSON string: " + LogUtil.getStackTrace(e));
            }
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        // Prints the extras map too, unlike toJSON; noPostEvent and channelProductId are not
        // shown.
        return "WAPayReportBean{" +
                "platform='" + platform + '\'' +
                ", platformOrderId='" + platformOrderId + '\'' +
                ", platformPayToken='" + platformPayToken + '\'' +
                ", userId='" + userId + '\'' +
                ", gameUserId='" + gameUserId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", defaultAmountMicros=" + defaultAmountMicros +
                ", defaultCurrency='" + defaultCurrency + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", orderId='" + orderId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", duration=" + duration +
                ", orderStatus=" + orderStatus +
                ", virtualCoinAmount=" + virtualCoinAmount +
                ", virtualCurrency='" + virtualCurrency + '\'' +
                ", productName='" + productName + '\'' +
                ", mExtras=" + mExtras +
                '}';
    }
}
