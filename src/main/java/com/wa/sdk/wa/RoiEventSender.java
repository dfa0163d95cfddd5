/*
 * Fetches the server's list of pending ROI events for the current user, passes each one to the
 * tracking proxy, then tells the server which record ids were sent. sendWaitingEvents returns
 * early when the online parameter turns the feature off, and on a successful fetch it chains into
 * sendEventCallback. Both requests retry after a one-second delay on error, each with its own
 * counter kept on the instance. The counters are only ever incremented, so one sender object
 * allows at most four retries of each request over its whole life.
 */
package com.wa.sdk.wa;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 拉取并发送待发送的 ROI 事件
 */
public class RoiEventSender {

    /**
     * Incremented on each failure; a retry happens only while the new value is below 5, so
     * failures 1 to 4 retry and the fifth stops.
     */
    private int callbackRetryCount;
    private int sendRetryCount;

    public void sendWaitingEvents() {
        // A value of 0 turns the whole fetch off; any other value goes ahead.
        int isOpenEventSend = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenEventSend();
        if (isOpenEventSend == 0) {
            LogUtil.d(LogTags.TAG, "RoiEvent", "function disable, isOpenEventSend:" + isOpenEventSend);
            return;
        }

        final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", WASdkProperties.getInstance().getUserId());
        // The value 0 is passed here, while the callback request passes 2.
        HashMap<String, Object> requestParams = HttpTask.getRequestParams(params, 0);

        new HttpTask("/v1/event/send/wait_send_event.do", requestParams, new WACallback() {
            public void handleSuccess(int requestCode, String responseStr, WAResult result) {
                try {
                    StringBuilder eventRecordIds = new StringBuilder();
                    StringBuilder sendStatus = new StringBuilder();

                    // Expects the result data to be a JSONObject with a "data" array; a missing
                    // array throws JSONException, which is caught below, and no callback is sent.
                    JSONObject jsonObject = (JSONObject) result.getData();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        WAEvent.Builder builder = new WAEvent.Builder();

                        JSONObject sendEvent = jsonArray.getJSONObject(i);
                        String eventName = sendEvent.optString("eventName");
                        builder.setDefaultEventName(eventName);

                        // optLong gives 0 when the field is missing, so such an event is reported
                        // with id 0.
                        long eventRecordId = sendEvent.optLong("eventRecordId");
                        // A separator goes before every item except the first, keeping ids and
                        // statuses aligned: events 11, 12 and 13 give "11,12,13" and "1,1,1".
                        if (!TextUtils.isEmpty(eventRecordIds.toString())) {
                            eventRecordIds.append(",");
                            sendStatus.append(",");
                        }
                        eventRecordIds.append(eventRecordId);

                        JSONObject eventParams = sendEvent.optJSONObject("eventParams");
                        if (null != eventParams) {
                            // A price of -1 marks a missing or non-numeric price, so no price
                            // value is added; a real price of -1 is skipped the same way.
                            double price = eventParams.optDouble("price", -1);
                            String currencyType = eventParams.optString("currencyType");

                            if (price != -1) {
                                builder.addDefaultEventValue("price", price);
                            }

                            if (!TextUtils.isEmpty(currencyType)) {
                                builder.addDefaultEventValue("currencyType", currencyType);
                            }
                        }
                        WATrackProxy.trackEvent(WASdkProperties.getInstance().getApplicationContext(), builder.build());
                        // The status is always "1", because the result of trackEvent is not
                        // checked. With an empty array both strings stay empty, and
                        // sendEventCallback sends nothing.
                        sendStatus.append("1");
                    }
                    // 发送事件成功，向 SDK 后台发起请求，更新事件状态
                    sendEventCallback(eventRecordIds.toString(), sendStatus.toString());
                } catch (JSONException e) {
                    // If parsing fails partway through, the events already tracked are not
                    // reported back to the server.
                    LogUtil.e(LogTags.TAG, "RoiEvent", "checkAndSendEvent Json ParseError:" + LogUtil.getStackTrace(e));
                }
            }

            public void handleError(final int requestCode, final String responseStr, WAResult result, Throwable error) {
                // Posted to the main looper, so the retry runs 1000 ms later on the main thread
                // whatever thread the error arrived on.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryWaitingEvents(requestCode, responseStr);
                    }
                }, 1000);
            }
            private void retryWaitingEvents(int requestCode, String responseStr) {
                sendRetryCount++;
                if (sendRetryCount < 5) {
                    LogUtil.v(LogTags.TAG, "RoiEvent", "checkAndSendEvent start retry, last request error:" + requestCode + ", " + responseStr);
                    sendWaitingEvents();
                }
            }

            // A cancelled fetch does nothing and is not retried.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int requestCode, String responseStr, Object result, Throwable error) {
                handleError(requestCode, responseStr, (WAResult) result, error);
            }

            @Override
            public void onSuccess(int requestCode, String responseStr, Object result) {
                handleSuccess(requestCode, responseStr, (WAResult) result);
            }
        }).execute();
    }

    /**
     * 待发送事件发送的回调，失败时延迟重试
     */
    private void sendEventCallback(final String eventRecordIds, final String sendStatus) {
        // Sends only when both joined strings are non-empty, which skips the request when no
        // events were fetched.
        if (!TextUtils.isEmpty(eventRecordIds) && !TextUtils.isEmpty(sendStatus)) {
            final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            params.put("eventRecordId", eventRecordIds);
            params.put("status", sendStatus);
            HashMap<String, Object> requestParams = HttpTask.getRequestParams(params, 2);
            new HttpTask("/v1/event/send/send_event_callback.do", requestParams, new WACallback() {
                public void handleSuccess(int requestCode, String responseStr, WAResult result) {

                }

                public void handleError(final int requestCode, final String responseStr, WAResult result, Throwable error) {
                    // Retries after 1000 ms with the same ids and statuses, counted against
                    // callbackRetryCount rather than sendRetryCount.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryEventCallback(requestCode, responseStr, eventRecordIds, sendStatus);
                        }
                    }, 1000);

                }

                private void retryEventCallback(int requestCode, String responseStr, String eventRecordIds, String sendStatus) {
                    callbackRetryCount++;
                    if (callbackRetryCount < 5) {
                        LogUtil.v(LogTags.TAG, "RoiEvent", "sendEventCallback start retry, last request error:" + requestCode + ", " + responseStr);
                        sendEventCallback(eventRecordIds, sendStatus);
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(int requestCode, String responseStr, Object result, Throwable error) {
                    handleError(requestCode, responseStr, (WAResult) result, error);
                }

                @Override
                public void onSuccess(int requestCode, String responseStr, Object result) {
                    handleSuccess(requestCode, responseStr, (WAResult) result);
                }
            }).execute();
        }
    }
}
