/*
 * Stand-in for the WA game server: routes of one area (see WAServer and the class comment).
 */
package com.wa.server;

import org.json.JSONObject;

/**
 * WA server stand-in routes of the common module (test scope): the floating page URL in the online
 * parameters, the app's update link and the announcement page, kept in STATE "updateLink" and
 * "announcementUrl" where tests may change them.
 */
public final class CommonRoutes {

    private CommonRoutes() {
    }

    static void register() {
        try {
            String base = WAServer.baseUrl().toString();
            CoreRoutes.parameters().put("floatingUrl", base + "/page/floating");
            WAServer.STATE.putIfAbsent("updateLink", base + "/download/app");
            WAServer.STATE.putIfAbsent("announcementUrl", base + "/page/announcement");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        WAServer.route("/v1/game/client/update_link.do", params -> WAServer.ok(new JSONObject().put("data",
                new JSONObject().put("link", WAServer.STATE.get("updateLink") + "?appId=" + params.get("appId")))));
        WAServer.route("/v1/game/client/announcement.do", params -> WAServer.ok(new JSONObject().put("data",
                new JSONObject().put("url", WAServer.STATE.get("announcementUrl") + "?appId=" + params.get("appId")))));
    }
}
