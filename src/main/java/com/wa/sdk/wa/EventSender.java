package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.track.model.Event;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs an event's JSON to the WA event endpoint and returns the server's code and message. It
 * blocks, so it runs off the main thread. Serializable, because every Event holds one and events
 * that could not be sent are kept in an ObjectFileCache.
 */
public class EventSender implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String PATH = "/v1/event/send/event.do";

    public WAResult send(Event event) throws EventSendException, EventResponseException {
        String body = event.toString();
        String response;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(WASdkProperties.getInstance().getSdkRequestBaseUrl() + PATH);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                in.close();
            }
            response = bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new EventSendException("send event " + event.getEvent() + " fail", e);
        } finally {
            if (connection != null) connection.disconnect();
        }
        try {
            JSONObject json = new JSONObject(response);
            return new WAResult(json.getInt("code"), json.optString("msg"));
        } catch (JSONException e) {
            throw new EventResponseException("bad response: " + response, e);
        }
    }
}
