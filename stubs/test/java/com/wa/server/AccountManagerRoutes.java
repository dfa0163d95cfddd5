/*
 * Stand-in for the WA game server: routes of one area (see WAServer and the class comment).
 */
package com.wa.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WA server stand-in routes of the account manager (test scope): the logged-in user's bound
 * accounts, binding a third-party account (by its token, as at login), binding a mobile number
 * (with the SMS code of {@link LoginWindowRoutes}) or an email and password (with an email code
 * made here and printed, as the mailbox would receive it), unbinding, and a new guest account for
 * this device. Users, accounts and tokens are those of {@link AccountRoutes}; every request names
 * its user by userId and WA token.
 */
public final class AccountManagerRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountManagerRoutes() {
    }

    /** The last code sent, by email. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> emailCodes() {
        return (Map<String, String>) WAServer.STATE.computeIfAbsent("emailCodes", k -> new ConcurrentHashMap<>());
    }

    static void register() {
        WAServer.route("/v1/game/user/bound_accounts.do", params -> {
            JSONObject user = user(params);
            if (user == null) {
                return WAServer.error(4014, "user not login");
            }
            JSONArray list = new JSONArray();
            JSONObject accounts = user.getJSONObject("accounts");
            for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
                String platform = it.next();
                JSONObject account = new JSONObject().put("platform", platform)
                        .put("platformUserId", accounts.getString(platform));
                if ("WINGA".equals(platform)) {
                    account.putOpt("mobile", user.opt("mobile")).putOpt("email", user.opt("email"));
                }
                list.put(account);
            }
            return WAServer.ok(new JSONObject().put("data", new JSONObject().put("accounts", list)));
        });
        WAServer.route("/v1/game/user/bind_platform.do", params -> {
            JSONObject user = user(params);
            if (user == null) {
                return WAServer.error(4014, "user not login");
            }
            String platform = params.getOrDefault("platform", "");
            String token = params.getOrDefault("accessToken", "");
            int dot = token.indexOf('.');
            if (platform.isEmpty() || dot <= 0) {
                return WAServer.error(4036, "invalid " + platform + " token");
            }
            String platformUserId = token.substring(0, dot);
            String error = link(user, platform, platformUserId);
            return error != null ? WAServer.error(4018, error)
                    : WAServer.ok(new JSONObject().put("data", new JSONObject().put("platformUserId", platformUserId)));
        });
        WAServer.route("/v1/game/user/send_email_code.do", params -> {
            String email = params.getOrDefault("email", "");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return WAServer.error(4037, "invalid email");
            }
            if (owner("email", email) != null) {
                return WAServer.error(4054, "email already exists");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            emailCodes().put(email, code);
            System.out.println("[WA server] mail to " + email + ": your code is " + code);
            return WAServer.ok(null);
        });
        WAServer.route("/v1/game/user/bind_account.do", params -> {
            JSONObject user = user(params);
            if (user == null) {
                return WAServer.error(4014, "user not login");
            }
            String mobile = params.getOrDefault("mobile", "");
            String email = params.getOrDefault("email", "");
            String code = params.getOrDefault("code", "");
            String field = mobile.isEmpty() ? "email" : "mobile";
            String value = mobile.isEmpty() ? email : mobile;
            Map<String, String> codes = mobile.isEmpty() ? emailCodes() : LoginWindowRoutes.smsCodes();
            if (value.isEmpty()) {
                return WAServer.error(4037, "mobile or email is required");
            }
            if (code.isEmpty() || !code.equals(codes.get(value))) {
                return WAServer.error(4033, "incorrect verification code");
            }
            synchronized (AccountRoutes.class) {
                JSONObject owner = owner(field, value);
                if (owner != null && owner != user) {
                    return WAServer.error(mobile.isEmpty() ? 4054 : 4031, field + " already exists");
                }
                codes.remove(value);
                user.put(field, value);
                if (mobile.isEmpty()) {
                    user.put("password", params.getOrDefault("password", ""));
                }
                if (!user.getJSONObject("accounts").has("WINGA")) {
                    user.getJSONObject("accounts").put("WINGA", value);
                    AccountRoutes.accounts().put("WINGA:" + value, user.getString("userId"));
                }
            }
            return WAServer.ok(null);
        });
        WAServer.route("/v1/game/user/unbind.do", params -> {
            JSONObject user = user(params);
            if (user == null) {
                return WAServer.error(4014, "user not login");
            }
            String platform = params.getOrDefault("platform", "");
            JSONObject accounts = user.getJSONObject("accounts");
            if ("WINGA".equals(platform) || !accounts.optString(platform).equals(params.get("platformUserId"))) {
                return WAServer.error(4049, "this account cannot be unbound");
            }
            if (accounts.length() < 2) {
                return WAServer.error(4049, "the last account cannot be unbound");
            }
            synchronized (AccountRoutes.class) {
                AccountRoutes.accounts().remove(platform + ":" + accounts.remove(platform));
            }
            return WAServer.ok(null);
        });
        WAServer.route("/v1/game/user/create_account.do", params -> {
            if (user(params) == null) {
                return WAServer.error(4014, "user not login");
            }
            String clientId = params.getOrDefault("clientId", "");
            JSONObject user;
            synchronized (AccountRoutes.class) {
                // this device's guest login leads to the new account from now on
                String key = "GUEST:" + clientId;
                JSONObject old = AccountRoutes.users().get(String.valueOf(AccountRoutes.accounts().get(key)));
                if (old != null) {
                    old.getJSONObject("accounts").remove("GUEST");
                }
                String userId = String.valueOf(100001 + AccountRoutes.users().size());
                user = new JSONObject().put("userId", userId).put("accounts", new JSONObject().put("GUEST", clientId));
                AccountRoutes.users().put(userId, user);
                AccountRoutes.accounts().put(key, userId);
            }
            return AccountRoutes.session(user, "GUEST", clientId, "", true);
        });
    }

    /** The user named by the request's userId and WA token, or null. */
    private static JSONObject user(Map<String, String> params) {
        JSONObject user = AccountRoutes.userOfToken(params.get("token"));
        return user != null && user.optString("userId").equals(params.get("userId")) ? user : null;
    }

    /** Links a platform account to the user; the reason when it is another user's. */
    private static String link(JSONObject user, String platform, String platformUserId) throws Exception {
        synchronized (AccountRoutes.class) {
            String key = platform + ":" + platformUserId;
            String owner = AccountRoutes.accounts().get(key);
            if (owner != null && !owner.equals(user.getString("userId"))) {
                return "this " + platform + " account is bound to another user";
            }
            if (user.getJSONObject("accounts").has(platform)) {
                return "a " + platform + " account is already bound";
            }
            user.getJSONObject("accounts").put(platform, platformUserId);
            AccountRoutes.accounts().put(key, user.getString("userId"));
            return null;
        }
    }

    /** The user whose mobile or email is the value, or null. */
    private static JSONObject owner(String field, String value) {
        for (JSONObject user : AccountRoutes.users().values()) {
            if (value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
    }
}
