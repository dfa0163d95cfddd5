/*
 * Turns the server's JSON array of payment channels into a list of WASdkPayChannel, one per
 * element, in array order.
 */
package com.wa.sdk.wa;

import com.wa.sdk.pay.model.WASdkPayChannel;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个订单可用的支付渠道，来自服务器的下单结果
 */
public class PayChannelConfig {
    private final List<WASdkPayChannel> channels = new ArrayList<>();

    public PayChannelConfig(JSONArray array) {
        // A null array gives an empty list; an element that is not an object reaches the
        // WASdkPayChannel constructor as null from optJSONObject.
        for (int i = 0; array != null && i < array.length(); i++) {
            channels.add(new WASdkPayChannel(array.optJSONObject(i)));
        }
    }

    public List<WASdkPayChannel> getChannels() {
        return channels;
    }
}
