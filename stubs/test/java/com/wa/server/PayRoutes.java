/*
 * Stand-in for the WA game server: routes of one area (see WAServer and the class comment).
 */
package com.wa.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WA server stand-in routes of pay, the user-centre notice and the promo track request (test
 * scope). Orders are kept in STATE "pay.orders" (orderId -> order, with its "orderStatus": 0
 * created, then what the report says); notices in "user.notices"; track requests in "ad.tracks".
 */
final class PayRoutes {

    /** sku, title, coins, price in micros, channels. */
    private static final Object[][] PRODUCTS = {
            {"gold_100", "100 Gold", 100L, 990000L, "GOOGLE"},
            {"gold_500", "500 Gold", 500L, 4990000L, "GOOGLE,CARD,BANK"},
    };
    /** channel name, pay method (1 channel component, 2 web pay, 3 external page). */
    private static final Object[][] CHANNELS = {{"GOOGLE", 1}, {"CARD", 2}, {"BANK", 3}};

    private PayRoutes() {
    }

    @SuppressWarnings("unchecked")
    static <T> T state(String name, T initial) {
        return (T) WAServer.STATE.computeIfAbsent(name, k -> initial);
    }

    static void register() {
        Map<String, JSONObject> orders = state("pay.orders", new ConcurrentHashMap<String, JSONObject>());
        Map<String, JSONObject> notices = state("user.notices", new ConcurrentHashMap<String, JSONObject>());
        List<Map<String, String>> tracks = state("ad.tracks", new CopyOnWriteArrayList<Map<String, String>>());

        WAServer.route("/v1/pay/product/list.do", p -> {
            JSONArray products = new JSONArray();
            for (Object[] product : PRODUCTS) {
                products.put(new JSONObject().put("sku", product[0]).put("title", product[1])
                        .put("virtualCurrency", product[2]));
            }
            return WAServer.ok(new JSONObject().put("products", products));
        });

        WAServer.route("/v1/pay/order/create.do", p -> {
            JSONObject user = AccountRoutes.userOfToken(p.get("ghwToken"));
            if (user == null) {
                return WAServer.error(4014, "token invalid");
            }
            Object[] product = null;
            for (Object[] candidate : PRODUCTS) {
                if (candidate[0].equals(p.get("productId"))) product = candidate;
            }
            if (product == null) {
                return WAServer.error(404, "unknown product " + p.get("productId"));
            }
            String orderId = "WA" + System.currentTimeMillis() + orders.size();
            JSONArray channels = new JSONArray();
            for (Object[] channel : CHANNELS) {
                if (!((String) product[4]).contains((String) channel[0])) continue;
                channels.put(new JSONObject().put("channelName", channel[0]).put("payMethod", channel[1])
                        .put("payUrl", channel[1].equals(3)
                                ? WAServer.baseUrl() + "/pay/" + channel[0] + "?orderId=" + orderId : ""));
            }
            JSONObject order = new JSONObject().put("orderId", orderId).put("productId", product[0])
                    .put("productName", product[1]).put("defaultCurrency", "USD")
                    .put("defaultAmountMicro", product[3]).put("virtualCurrency", "gold")
                    .put("virtualCoinAmount", product[2]).put("extInfo", p.get("extInfo"))
                    .put("userId", user.getString("userId")).put("orderStatus", 0);
            orders.put(orderId, order);
            return WAServer.ok(new JSONObject(order.toString()).put("channels", channels));
        });

        WAServer.route("/v1/pay/order/report.do", p -> {
            JSONObject order = orders.get(p.get("orderId"));
            if (order == null) {
                return WAServer.error(404, "unknown order " + p.get("orderId"));
            }
            JSONObject report = new JSONObject(p.get("data"));
            order.put("orderStatus", report.getInt("orderStatus"))
                    .put("platform", report.optString("platform"))
                    .put("platformOrderId", report.optString("platformOrderId"));
            return WAServer.ok(new JSONObject().put("orderStatus", order.getInt("orderStatus")));
        });

        WAServer.route("/v1/game/user/center_notice.do", p -> {
            JSONObject user = AccountRoutes.userOfToken(p.get("ghwToken"));
            if (user == null) {
                return WAServer.error(4014, "token invalid");
            }
            String uid = user.getString("userId");
            JSONObject notice = notices.computeIfAbsent(uid + "/" + p.get("gameUserId"), key -> {
                try {
                    return new JSONObject().put("uid", uid).put("characterId", p.get("gameUserId"))
                            .put("shortUrl", WAServer.baseUrl() + "/s/" + UUID.randomUUID().toString().substring(0, 8))
                            .put("info", "serverId=" + p.get("serverId"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            return WAServer.ok(new JSONObject(notice.toString()));
        });

        WAServer.route("/v1/ad/track.do", p -> {
            tracks.add(p);
            return WAServer.ok(null);
        });
    }
}
