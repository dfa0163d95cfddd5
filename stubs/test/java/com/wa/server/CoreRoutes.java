/*
 * Stand-in for the WA game server: routes of one area (see WAServer and the class comment).
 */
package com.wa.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WA server stand-in routes of the SDK core (test scope): the online parameters, kept in
 * {@link #parameters()} where tests and other areas' routes may change them, and the install
 * reports, recorded in STATE "installs".
 */
public final class CoreRoutes {

    private CoreRoutes() {
    }

    /** The online parameters the server answers, as one mutable JSON object. */
    public static synchronized JSONObject parameters() throws Exception {
        JSONObject parameters = (JSONObject) WAServer.STATE.get("parameters");
        if (parameters == null) {
            String base = WAServer.baseUrl().toString();
            parameters = new JSONObject()
                    .put("privacyPolicyUrl", base + "/page/privacy")
                    .put("privacyPolicyTime", "2026-01-01")
                    .put("enableExtend", true)
                    .put("enablePatch", true)
                    .put("isOpenKefuV2", 1)
                    .put("isOpenGameReview", 1)
                    .put("kefuEntranceId", "E001")
                    .put("kefuGameReviewEntranceId", "E002")
                    .put("isOpenEventSend", 1)
                    .put("isOpenAccountDelete", 1)
                    .put("accountDeleteBufferDays", 15)
                    .put("deletingAccountRemind", 1)
                    .put("deleteAccountProtocolURL", base + "/page/delete_agreement")
                    .put("loginRna", 0)
                    .put("mobileCountry", "US,GB,CN")
                    .put("autoGuestLogin", 1)
                    .put("enableBindAccount", 1)
                    .put("enableUnbindAccount", 1)
                    .put("enableChangeAccount", 1)
                    .put("enableNewAccount", 1);
            WAServer.STATE.put("parameters", parameters);
        }
        return parameters;
    }

    static void register() {
        WAServer.route("/v1/game/client/parameter.do", params -> {
            if (!params.containsKey("appId")) {
                return WAServer.error(400, "appId is required");
            }
            return WAServer.ok(new JSONObject().put("data", new JSONObject(parameters().toString())));
        });
        WAServer.route("/v1/game/install/campaign.do", params -> {
            JSONArray installs = (JSONArray) WAServer.STATE.computeIfAbsent("installs", k -> new JSONArray());
            installs.put(new JSONObject(params));
            return WAServer.ok(null);
        });
    }
}
