/*
 * Stand-in for the WA game server: routes of one area (see WAServer and the class comment).
 */
package com.wa.server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WA server stand-in routes of the login window (test scope): the SMS code (made here and printed,
 * as the phone would receive it), mobile + code login and account (email or mobile) + password
 * login. Users and tokens are those of {@link AccountRoutes}; a mobile login creates its user
 * once and finds it again.
 */
public final class LoginWindowRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginWindowRoutes() {
    }

    /** The last code sent, by mobile number (dialing code + number). */
    @SuppressWarnings("unchecked")
    public static Map<String, String> smsCodes() {
        return (Map<String, String>) WAServer.STATE.computeIfAbsent("smsCodes", k -> new ConcurrentHashMap<>());
    }

    static void register() {
        WAServer.route("/v1/game/user/send_code.do", params -> {
            String mobile = params.getOrDefault("mobile", "");
            if (!mobile.matches("\\d{4,18}")) {
                return WAServer.error(4032, "invalid mobile");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            smsCodes().put(mobile, code);
            System.out.println("[WA server] SMS to +" + mobile + ": your code is " + code);
            return WAServer.ok(null);
        });
        WAServer.route("/v1/game/user/mobile_login.do", params -> {
            String mobile = params.getOrDefault("mobile", "");
            String code = params.getOrDefault("code", "");
            if (code.isEmpty() || !code.equals(smsCodes().get(mobile))) {
                return WAServer.error(4033, "incorrect verification code");
            }
            smsCodes().remove(mobile);
            boolean first = false;
            JSONObject user;
            synchronized (AccountRoutes.class) {
                user = find("mobile", mobile);
                if (user == null) {
                    String userId = String.valueOf(100001 + AccountRoutes.users().size());
                    user = new JSONObject().put("userId", userId).put("mobile", mobile)
                            .put("accounts", new JSONObject().put("WINGA", mobile));
                    AccountRoutes.users().put(userId, user);
                    AccountRoutes.accounts().put("WINGA:" + mobile, userId);
                    first = true;
                }
            }
            return AccountRoutes.session(user, "WINGA", mobile, "", first);
        });
        WAServer.route("/v1/game/user/account_login.do", params -> {
            String account = params.getOrDefault("account", "");
            JSONObject user = account.contains("@") ? find("email", account) : find("mobile", account);
            if (user == null || user.optString("password").isEmpty()
                    || !user.optString("password").equals(params.get("password"))) {
                return WAServer.error(4036, "incorrect account or password");
            }
            return AccountRoutes.session(user, "WINGA", account, "", false);
        });
    }

    private static JSONObject find(String field, String value) {
        for (JSONObject user : AccountRoutes.users().values()) {
            if (value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
    }
}
