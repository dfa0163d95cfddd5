package com.wa.sdk.common.http;

import android.os.AsyncTask;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs form parameters to the SDK's HTTP base URL + path. The callback runs on the main thread:
 * onSuccess when the response's "code" is 200, else onError; either way with a WAResult whose data
 * is the whole response JSONObject (null when there was no readable response).
 */
public class HttpTask extends AsyncTask<Void, Void, WAResult<JSONObject>> {

    private static final String TAG = "HttpTask";
    public static final int CODE_SUCCESS = 200;
    /** No response: connection failed or the body was not JSON. */
    public static final int CODE_NETWORK_ERROR = -1;

    private final String mPath;
    private final Map<String, Object> mParams;
    private final WACallback mCallback;
    private Throwable mError;

    public HttpTask(String path, HashMap<String, Object> params, WACallback callback) {
        mPath = path;
        mParams = params;
        mCallback = callback;
    }

    /**
     * Same as {@link #getRequestParams(LinkedHashMap, int)} with every parameter signed.
     */
    public static HashMap<String, Object> getRequestParams(LinkedHashMap<String, Object> params) {
        return getRequestParams(params, params.size());
    }

    /**
     * The request's parameters plus the common ones: appId, clientId, os, ts and osign, the MD5 of
     * appId, the values of the first {@code signCount} parameters in order, ts and the app key.
     */
    public static HashMap<String, Object> getRequestParams(LinkedHashMap<String, Object> params, int signCount) {
        WASdkProperties properties = WASdkProperties.getInstance();
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        StringBuilder sign = new StringBuilder(properties.getSdkAppId());
        int i = 0;
        for (Object value : params.values()) {
            if (i++ >= signCount) break;
            sign.append(value == null ? "" : value);
        }
        sign.append(ts).append(properties.getSdkAppKey());

        HashMap<String, Object> requestParams = new LinkedHashMap<>(params);
        requestParams.put("appId", properties.getSdkAppId());
        requestParams.put("clientId", properties.getClientId());
        requestParams.put("os", properties.getOS());
        requestParams.put("ts", ts);
        try {
            requestParams.put("osign", WAUtil.getMD5Hex(sign.toString()));
        } catch (Exception e) {
            LogUtil.e(TAG, LogUtil.getStackTrace(e));
        }
        return requestParams;
    }

    @Override
    protected WAResult<JSONObject> doInBackground(Void... voids) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                if (body.length() > 0) body.append('&');
                Object value = entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
            WAResult<String> answer = post(mPath, "application/x-www-form-urlencoded; charset=UTF-8", body.toString());
            String response = answer.getData();
            LogUtil.d(TAG, mPath + " -> " + answer.getCode() + " " + response);
            JSONObject json = new JSONObject(response);
            return new WAResult<>(json.optInt("code", answer.getCode()), json.optString("msg"), json);
        } catch (Exception e) {
            mError = e;
            LogUtil.e(TAG, mPath + " fail: " + e);
            return new WAResult<>(CODE_NETWORK_ERROR, String.valueOf(e.getMessage()));
        }
    }

    /**
     * POSTs the body to HTTP_BASE_URL + path and reads the answer, whatever its status: the result's
     * code is the HTTP status, its data the answer's text. Blocks; runs off the main thread.
     */
    public static WAResult<String> post(String path, String contentType, String body) throws IOException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(WASdkProperties.getInstance().getSdkRequestBaseUrl() + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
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
            return new WAResult<>(status, null, bytes.toString("UTF-8"));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(WAResult<JSONObject> result) {
        if (mCallback == null) {
            return;
        }
        if (result.getCode() == CODE_SUCCESS) {
            mCallback.onSuccess(result.getCode(), result.getMessage(), result);
        } else {
            mCallback.onError(result.getCode(), result.getMessage(), result, mError);
        }
    }
}
