/*
 * Stand-in for the WA game server: routes of one area (see WAServer and the class comment).
 */
package com.wa.server;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Map;

/**
 * WA server stand-in routes of account deletion (test scope): the application (the user gets an
 * applyDate and a deleteDate the online parameter's buffer days later; its logins answer 4084
 * until it is revoked), the revocation, and the identity check of a real name and an 18-character
 * ID number (its check digit). Users and tokens are those of {@link AccountRoutes}.
 */
public final class DeletionRoutes {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private DeletionRoutes() {
    }

    static void register() {
        WAServer.route("/v1/game/user/delete_apply.do", params -> {
            JSONObject user = userOf(params);
            if (user == null) {
                return WAServer.error(4014, "token invalid");
            }
            if (user.optString("deleteDate").isEmpty()) {
                int days = CoreRoutes.parameters().getInt("accountDeleteBufferDays");
                user.put("applyDate", LocalDate.now().toString())
                        .put("deleteDate", LocalDate.now().plusDays(days).toString());
            }
            return WAServer.ok(new JSONObject().put("apply_date", user.optString("applyDate"))
                    .put("delete_date", user.getString("deleteDate")));
        });
        WAServer.route("/v1/game/user/delete_revocation.do", params -> {
            JSONObject user = AccountRoutes.users().get(params.getOrDefault("userId", ""));
            if (user == null) {
                return WAServer.error(4014, "user not found");
            }
            user.remove("applyDate");
            user.remove("deleteDate");
            return WAServer.ok(null);
        });
        WAServer.route("/v1/game/user/identity_check.do", params -> {
            if (userOf(params) == null) {
                return WAServer.error(4014, "token invalid");
            }
            String idCard = params.getOrDefault("idCard", "").toUpperCase();
            if (params.getOrDefault("realName", "").trim().isEmpty() || !validIdCard(idCard)) {
                return WAServer.error(4090, "identity check failed");
            }
            return WAServer.ok(null);
        });
    }

    /** The user of the ghwToken, when it is the given userId too. */
    private static JSONObject userOf(Map<String, String> params) throws Exception {
        JSONObject user = AccountRoutes.userOfToken(params.get("ghwToken"));
        return user != null && user.getString("userId").equals(params.get("userId")) ? user : null;
    }

    private static boolean validIdCard(String idCard) {
        if (!idCard.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return idCard.charAt(17) == "10X98765432".charAt(sum % 11);
    }
}
