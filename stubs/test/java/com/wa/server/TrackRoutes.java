/*
 * Stand-in for the WA game server: routes of one area (see WAServer and the class comment).
 */
package com.wa.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * WA server stand-in routes of the tracking area (test scope): posted events are recorded in
 * STATE "events"; ROI events waiting for a user (STATE "roi_events", added with
 * {@link #addRoiEvent}) are handed out until the SDK reports them sent.
 */
public final class TrackRoutes {

    private TrackRoutes() {
    }

    /** The recorded events, oldest first; each holds the posted fields ("context" as JSON text). */
    public static synchronized JSONArray events() {
        return (JSONArray) WAServer.STATE.computeIfAbsent("events", k -> new JSONArray());
    }

    private static synchronized JSONArray roiEvents() {
        return (JSONArray) WAServer.STATE.computeIfAbsent("roi_events", k -> new JSONArray());
    }

    /** Queues an ROI event for a user; returns its record id. */
    public static synchronized long addRoiEvent(String userId, String eventName, JSONObject eventParams) throws Exception {
        JSONArray roi = roiEvents();
        long id = roi.length() + 1;
        roi.put(new JSONObject().put("userId", userId).put("eventRecordId", id).put("eventName", eventName)
                .put("eventParams", eventParams).put("status", 0));
        return id;
    }

    /** The send status of an ROI event: 0 waiting, else what the SDK reported. */
    public static synchronized int roiStatus(long eventRecordId) {
        return roiEvents().optJSONObject((int) eventRecordId - 1).optInt("status");
    }

    static void register() {
        WAServer.route("/v1/event/send/event.do", params -> {
            if (isEmpty(params.get("appId")) || isEmpty(params.get("event"))) {
                return WAServer.error(400, "appId and event are required");
            }
            synchronized (TrackRoutes.class) {
                events().put(new JSONObject(params));
            }
            return WAServer.ok(null);
        });
        WAServer.route("/v1/event/send/wait_send_event.do", params -> {
            JSONArray waiting = new JSONArray();
            synchronized (TrackRoutes.class) {
                JSONArray roi = roiEvents();
                for (int i = 0; i < roi.length(); i++) {
                    JSONObject event = roi.getJSONObject(i);
                    if (event.getString("userId").equals(params.get("userId")) && event.getInt("status") == 0) {
                        waiting.put(new JSONObject(event.toString()));
                    }
                }
            }
            return WAServer.ok(new JSONObject().put("data", waiting));
        });
        WAServer.route("/v1/event/send/send_event_callback.do", params -> {
            List<String> ids = Arrays.asList(params.getOrDefault("eventRecordId", "").split(","));
            List<String> statuses = Arrays.asList(params.getOrDefault("status", "").split(","));
            if (ids.size() != statuses.size()) {
                return WAServer.error(400, "eventRecordId and status differ in length");
            }
            synchronized (TrackRoutes.class) {
                JSONArray roi = roiEvents();
                for (int i = 0; i < ids.size(); i++) {
                    JSONObject event = roi.optJSONObject(Integer.parseInt(ids.get(i)) - 1);
                    if (event != null) {
                        event.put("status", Integer.parseInt(statuses.get(i)));
                    }
                }
            }
            return WAServer.ok(null);
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
