/*
 * Single shared store for payment state: a flag that stays true until a product list is loaded,
 * and the pay channels of each order, keyed by order id. queryProducts loads the product list and
 * clears the flag; createOrder sends the login token and user, server and game user ids, then
 * saves the order's channels before it calls back, so the order's onSuccess can look them up at
 * once by order id.
 */
package com.wa.sdk.wa.pay;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.wa.AccountApi;
import com.wa.sdk.wa.AccountHttpApi;
import com.wa.sdk.wa.PayChannelConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商品与订单：商品列表、下单，以及每个订单（以订单号为键）可用的支付渠道
 */
public class PayManager {
    private static PayManager sInstance;
    /**
     * Entries are added by createOrder and are not removed in this class.
     */
    private final Map<String, PayChannelConfig> mChannelConfigs = new HashMap<>();
    /**
     * 商品列表取到之前支付不可用
     */
    private boolean mUnavailable = true;

    /**
     * Created on first use; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    public boolean isUnavailable() {
        return mUnavailable;
    }

    /**
     * Returns null for an order id that createOrder has not stored in this process.
     */
    public PayChannelConfig getChannelConfig(String orderId) {
        return mChannelConfigs.get(orderId);
    }

    public void queryProducts(final WACallback<? super WASkuResult> callback) {
        new HttpTask("/v1/pay/product/list.do", HttpTask.getRequestParams(new LinkedHashMap<String, Object>()), new AccountHttpApi.CallbackWrapper(callback) {
            @Override
            protected void dispatchSuccess(int code, String message, WAResult data) {
                // A reply without "products" still succeeds, with an empty sku list.
                JSONArray products = ((JSONObject) data.getData()).optJSONArray("products");
                WASkuResult result = new WASkuResult(code, message);
                for (int i = 0; products != null && i < products.length(); i++) {
                    result.getSkuList().add(new WASkuDetails(products.optJSONObject(i)));
                }
                // Once set to false it is not set back in this class, so later failed queries
                // leave payment available.
                mUnavailable = false;
                // The callback is used without a null check, so callers must pass one.
                callback.onSuccess(code, message, result);
            }
        }).execute();
    }

    public void createOrder(String productId, String extInfo, final WACallback<WAPayOrderResult> callback) {
        WASdkProperties properties = WASdkProperties.getInstance();
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // The token comes from the current login session; WAPayImpl.pay checks login before
        // calling this.
        params.put("ghwToken", AccountApi.getInstance().getLoginSession().getToken());
        params.put("userId", properties.getUserId());
        params.put("serverId", properties.getServerId());
        params.put("gameUserId", properties.getGameUserId());
        params.put("productId", productId);
        params.put("extInfo", extInfo);
        new HttpTask("/v1/pay/order/create.do", HttpTask.getRequestParams(params), new AccountHttpApi.CallbackWrapper(callback) {
            @Override
            protected void dispatchSuccess(int code, String message, WAResult data) {
                JSONObject json = (JSONObject) data.getData();
                WAPayOrderResult result = new WAPayOrderResult(code, message);
                result.setDataFromJSONObject(json);
                // The channels are saved before the caller is notified, so getChannelConfig works
                // inside its onSuccess.
                mChannelConfigs.put(result.getOrderId(), new PayChannelConfig(json.optJSONArray("channels")));
                callback.onSuccess(code, message, result);
            }
        }).execute();
    }
}
