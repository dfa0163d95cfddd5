package com.wa.sdk.wa;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.track.model.Event;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;

/**
 * POSTs an event's JSON to the WA event endpoint and returns the server's code and message. It
 * blocks, so it runs off the main thread. Serializable, because every Event holds one and events
 * that could not be sent are kept in an ObjectFileCache.
 */
public class EventSender implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String PATH = "/v1/event/send/event.do";

    public WAResult send(Event event) throws EventSendException, EventResponseException {
        String response;
        try {
            response = HttpTask.post(PATH, "application/json; charset=UTF-8", event.toString()).getData();
        } catch (IOException e) {
            throw new EventSendException("send event " + event.getEvent() + " fail", e);
        }
        try {
            JSONObject json = new JSONObject(response);
            return new WAResult(json.getInt("code"), json.optString("msg"));
        } catch (JSONException e) {
            throw new EventResponseException("bad response: " + response, e);
        }
    }
}
