/*
 * Stand-in for the WA game server: routes of one area (see WAServer and the class comment).
 */
package com.wa.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WA server stand-in routes of the web partner login (test scope): the partner's login page. It signs in the
 * partner's user (one per partner, created on the first visit and found again after) and sends the browser on to
 * authorize_success with a partner token "<uid>.<random>", the form the platform login reads the account from:
 * to {@code <scheme>://authorize_success?…} when the page is given a scheme (a Custom Tab), else to its own
 * authorize_success page (a WebView).
 */
public final class WebLoginRoutes {

    static final String PAGE = "/weblogin/authorize";

    private WebLoginRoutes() {
    }

    /** Partner user ids by partner. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> partnerUsers() {
        return (Map<String, String>) WAServer.STATE.computeIfAbsent("partnerUsers", k -> new ConcurrentHashMap<>());
    }

    /** The login page of a web platform (GHG_INTEGRATION, R2_INTEGRATION) for the app; null for other platforms. */
    public static String loginUrl(String platform, String appId) throws Exception {
        if (!platform.endsWith("_INTEGRATION")) {
            return null;
        }
        return WAServer.baseUrl() + PAGE + "?partner=" + platform.replace("_INTEGRATION", "") + "&game_id=" + appId;
    }

    static void register() {
        WAServer.route(PAGE, params -> {
            String partner = params.getOrDefault("partner", "");
            String gameId = params.getOrDefault("game_id", "");
            if (partner.isEmpty() || gameId.isEmpty()) {
                return WAServer.error(400, "partner and game_id are required");
            }
            String uid = partnerUsers().computeIfAbsent(partner,
                    k -> k.toLowerCase() + "_" + UUID.randomUUID().toString().substring(0, 8));
            String query = "token=" + uid + "." + UUID.randomUUID().toString().replace("-", "")
                    + "&game_id=" + gameId + "&authorize_platform=" + partner + "&uid=" + uid;
            String scheme = params.getOrDefault("scheme", "");
            return new JSONObject().put("redirect", scheme.isEmpty()
                    ? WAServer.baseUrl() + PAGE + "_success?" + query : scheme + "://authorize_success?" + query);
        });
        WAServer.route(PAGE + "_success", params -> WAServer.ok(null));
    }
}
