/*
 * Stand-in for the WA game server: routes of one area (see WAServer and the class comment).
 */
package com.wa.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WA server stand-in routes of the accounts (test scope): platform login (guest, APPSELF and the
 * third-party token exchange), token login, the login types and the invite install reward. A
 * user is created on the first login of a platform account and found again after; each login
 * issues a WA token that maps to its user. Users are JSON objects: userId, accounts (platform →
 * platform user id), optional mobile, email and deleteDate (a pending deletion).
 */
public final class AccountRoutes {

    private AccountRoutes() {
    }

    /** Users by userId. */
    @SuppressWarnings("unchecked")
    public static Map<String, JSONObject> users() {
        return (Map<String, JSONObject>) WAServer.STATE.computeIfAbsent("users", k -> new ConcurrentHashMap<>());
    }

    /** userIds by "platform:platformUserId". */
    @SuppressWarnings("unchecked")
    public static Map<String, String> accounts() {
        return (Map<String, String>) WAServer.STATE.computeIfAbsent("accounts", k -> new ConcurrentHashMap<>());
    }

    /** userIds by WA token. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> tokens() {
        return (Map<String, String>) WAServer.STATE.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>());
    }

    /** The login types the server has on, as a mutable list of platform names. */
    public static synchronized JSONArray loginTypes() {
        return (JSONArray) WAServer.STATE.computeIfAbsent("loginTypes", k -> new JSONArray()
                .put("GUEST").put("WINGA").put("GOOGLE").put("FACEBOOK").put("VK").put("GHG_INTEGRATION"));
    }

    /** The user of a WA token, or null. */
    public static JSONObject userOfToken(String token) {
        String userId = token == null ? null : tokens().get(token);
        return userId == null ? null : users().get(userId);
    }

    static void register() {
        WAServer.route("/v1/game/user/login.do", AccountRoutes::login);
        WAServer.route("/v1/game/user/token_login.do", params -> {
            JSONObject user = userOfToken(params.get("ghwToken"));
            return user == null ? WAServer.error(4014, "token invalid") : session(user, "WINGA", "", "", false);
        });
        WAServer.route("/v1/game/user/login_type.do", params -> {
            JSONArray data = new JSONArray();
            for (int i = 0; i < loginTypes().length(); i++) {
                String platform = loginTypes().getString(i);
                data.put(new JSONObject().put("platform", platform)
                        .put("logoUrl", WAServer.baseUrl() + "/logo/" + platform + ".png")
                        .put("isOfficial", platform.equals("WINGA"))
                        .putOpt("loginUrl", WebLoginRoutes.loginUrl(platform, params.get("appId"))));
            }
            return WAServer.ok(new JSONObject().put("data", data));
        });
        WAServer.route("/v1/game/social/invite_install_reward.do", params -> {
            JSONObject user = users().get(String.valueOf(params.get("userId")));
            if (user == null) {
                return WAServer.error(4014, "user not found");
            }
            user.append("rewards", params.get("platform"));
            return WAServer.ok(null);
        });
    }

    private static JSONObject login(Map<String, String> params) throws Exception {
        String platform = params.getOrDefault("platform", "");
        String platformUserId = params.getOrDefault("platformUserId", "");
        String accessToken = params.getOrDefault("accessToken", "");
        if ("GUEST".equals(platform)) {
            accessToken = "";
        } else if ("APPSELF".equals(platform)) {
            if (accessToken.isEmpty()) {
                return WAServer.error(4036, "invalid app login");
            }
        } else {
            // a third-party token names its account before the first "."
            int dot = accessToken.indexOf('.');
            if (dot <= 0) {
                return WAServer.error(4036, "invalid " + platform + " token");
            }
            platformUserId = accessToken.substring(0, dot);
        }
        if (platform.isEmpty() || platformUserId.isEmpty()) {
            return WAServer.error(400, "platform and account are required");
        }
        String key = platform + ":" + platformUserId;
        boolean first = false;
        synchronized (AccountRoutes.class) {
            if (!accounts().containsKey(key)) {
                String userId = String.valueOf(100001 + users().size());
                users().put(userId, new JSONObject().put("userId", userId)
                        .put("accounts", new JSONObject().put(platform, platformUserId)));
                accounts().put(key, userId);
                first = true;
            }
        }
        JSONObject user = users().get(accounts().get(key));
        return session(user, platform, platformUserId, accessToken, first);
    }

    /**
     * A new WA token for the user, and the login data the SDK reads; for a user pending deletion,
     * 4084 with its userId and deleteDate.
     */
    static JSONObject session(JSONObject user, String platform, String platformUserId, String platformToken,
                                      boolean first) throws Exception {
        if (!user.optString("deleteDate").isEmpty()) {
            return WAServer.error(4084, "account is pending deletion").put("data", new JSONObject()
                    .put("userId", user.getString("userId")).put("deleteDate", user.getString("deleteDate")));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens().put(token, user.getString("userId"));
        boolean bound = user.getJSONObject("accounts").length() > 1 || user.has("mobile") || user.has("email");
        return WAServer.ok(new JSONObject().put("data", new JSONObject()
                .put("userId", user.getString("userId"))
                .put("token", token)
                .put("platform", platform)
                .put("platformUserId", platformUserId)
                .put("platformToken", platformToken)
                .put("isFirstLogin", first)
                .put("isBindMobile", user.has("mobile"))
                .put("isBindUser", bound)
                .put("isBindAccount", bound ? 1 : 0)
                .put("isGuestAccount", "GUEST".equals(platform) ? 1 : 0)));
    }
}
