/*
 * Holds one analytics event: identity fields, a timestamp, the SDK version, a numeric value, an
 * order string and a free-form context map, plus the EventSender that delivers it. The
 * constructors fill placeholders such as "-1" and "_unknown" so that unset fields still serialize.
 * Setters and addUserDefine then overwrite them before post() hands the object to the sender.
 * Serialization reads BeanRefUtil's field-to-value map. toString validates event and appId and
 * then turns that map into JSON through fromMap, while formatOutput prints the same map as one
 * "key：value" line per field.
 */
package com.wa.sdk.wa.track.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.ValidationException;
import com.wa.sdk.wa.EventSender;
import com.wa.sdk.wa.EventSendException;
import com.wa.sdk.wa.EventResponseException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {
    private static final long serialVersionUID = 6846807934718750646L;

    protected String appId;                             // 应用ID
    protected String deviceId;                          // 设备ID
    protected Map<String, Object> context;              // 事件上下文
    protected String event;                             // 事件ID
    protected String serverId;                          // 服务器ID
    protected String userId;                            // 用户ID
    protected String gameUserId;                        // 游戏用户ID
    protected String fingerId;                          // 消息指纹ID
    protected String sessionId;                         // 会话ID
    protected String appSessionId;                      // 游戏运行会话ID
    protected long sdkTime;                             // sdk事件发生时间戳
    protected String sdkVersion;                        // SDK版本
    protected String publishChannel;                    // 发行渠道
    protected String platform;                          // 客户端平台
    protected float value;                              // 值
    protected String eventOrder;                        //订单号

    /**
     * Left out of both the JSON and the formatted text, since fromMap and formatOutput skip any
     * EventSender value; post() throws NullPointerException if this is null.
     */
    private EventSender sender;                         // 消息发送句柄


    /**
     * @param sender    事件发送者
     * @param eventName 事件名 如zone_enter
     */
    public Event(String appId, EventSender sender, String eventName) {
        // Defaults are assigned first so that fields the caller never sets carry a placeholder
        // instead of null; sdkTime is taken at construction, not when post() runs.
        userId = "-1";
        gameUserId = "-1";
        serverId = "_unknown";
        platform = "android";
        deviceId = "_unknown";
        fingerId = "_unknown";
        sessionId = "_unknown";
        appSessionId = "_unknown";
        sdkTime = System.currentTimeMillis();
        publishChannel = "";
        eventOrder = "";
        context = new HashMap<>();

        // This constructor leaves value at 0.0f; use setValue or the five-argument constructor to
        // carry one.
        this.appId = appId;
        this.sdkVersion = WASdkVersion.SDK_VER;
        this.sender = sender;
        this.event = eventName;
    }

    /**
     * @param deviceId 设备ID
     * @param sender   事件发送者
     * @param event    事件名 如zone_enter
     * @param value    事件值 如任务完成任务ID
     */
    public Event(String appId, String deviceId, EventSender sender, String event, float value) {
        userId = "-1";
        gameUserId = "-1";
        serverId = "_unknown";
        platform = "android";
        // Overwritten by the deviceId argument at the end of the constructor, so the argument
        // always wins, even null, which fromMap later writes as an empty string.
        this.deviceId = "_unknown";
        fingerId = "_unknown";
        sessionId = "_unknown";
        appSessionId = "_unknown";
        sdkTime = System.currentTimeMillis();
        publishChannel = "";
        eventOrder = "";
        context = new HashMap<>();

        this.appId = appId;
        this.sdkVersion = WASdkVersion.SDK_VER;
        this.sender = sender;
        this.event = event;
        this.value = value;
        this.deviceId = deviceId;
    }

    /**
     * A null map is a no-op; keys already in context are replaced by the new values.
     */
    public Event addUserDefine(Map<String, Object> map) {
        if (map == null) {
            return this;
        }

        this.context.putAll(map);

        return this;
    }

    public Event addUserDefine(String key, String value) {
        this.context.put(key, value);

        return this;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it appear in the next
     * serialization.
     */
    public Map<String, Object> getContext() {
        return context;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEvent() {
        return event;
    }

    public String getFingerId() {
        return fingerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getPublishChannel() {
        return publishChannel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public float getValue() {
        return value;
    }

    public WAResult post() throws EventSendException, EventResponseException {
        return sender.send(this);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSessionId(String appSessionId) {
        this.appSessionId = appSessionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEvent(String event) {
        this.event = event;
    }


    /**
     * Unlike the other setters this returns the event, so it can be chained with addUserDefine.
     */
    public Event setEventOrder(String eventOrder) {
        this.eventOrder = eventOrder;
        return this;
    }

    public void setFingerId(String fingerId) {
        this.fingerId = fingerId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setPublishChannel(String publishChannel) {
        this.publishChannel = publishChannel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Throws ValidationException when event or appId is empty, so string concatenation or logging
     * of an incomplete event throws instead of printing it.
     */
    @Override
    public String toString() {
        // 验证参数合法性
        validate();

        // map to json
        return toJSON();
    }

    @SuppressWarnings({"unchecked"})
    public String formatOutput() {
        StringBuilder builder = new StringBuilder();

        Map<String, Object> attrMap = BeanRefUtil.getFieldValueMap(this);
        for (String key : attrMap.keySet()) {
            // Entries whose key starts with "shadow$" are left out of the text.
            if (key.startsWith("shadow$")) {
                continue;
            }

            Object value = attrMap.get(key);
            if (value == null) {
                // A null field still gets a line holding its key, the full-width colon and nothing
                // after it.
                builder.append(key)
                        .append("：")
                        .append("\n");
            } else {
                if (value instanceof EventSender) {
                    continue;
                }

                // Map fields such as context are rendered as a JSON object through fromMap instead
                // of Map.toString().
                if (value instanceof Map) {
                    builder.append(key)
                            .append("：")
                            .append(fromMap((Map<String, Object>) value))
                            .append("\n");
                } else {
                    builder.append(key)
                            .append("：")
                            .append(value)
                            .append("\n");
                }
            }
        }

        return builder.toString();
    }

    /**
     * Copies srcMap into a JSONObject, converting nested maps recursively and dropping EventSender
     * values; for example {"a": null, "b": {"c": 1}} becomes {"a":"","b":{"c":1}}.
     */
    @SuppressWarnings({"unchecked"})
    private JSONObject fromMap(Map<String, Object> srcMap) {
        JSONObject object = new JSONObject();
        JSONObject childObject;
        for (String key : srcMap.keySet()) {
            Object value = srcMap.get(key);
            if (value == null) {
                try {
                    // JSONObject.put with a null value removes the key, so null is written as an
                    // empty string to keep the field present.
                    object.put(key, "");
                } catch (JSONException e) {
                }
            } else {

                if (value instanceof EventSender) {
                    continue;
                }

                if (value instanceof Map) {
                    childObject = fromMap((Map<String, Object>) value);
                    try {
                        object.put(key, childObject);
                    } catch (JSONException e) {
                    }
                } else {
                    try {
                        // put rejects NaN and infinite numbers with JSONException; such an entry,
                        // for example a NaN value field, is silently left out.
                        object.put(key, value);
                    } catch (JSONException e) {
                    }
                }
            }
        }

        return object;
    }

    /**
     * Only event and appId are checked; every other field may be empty or a placeholder.
     */
    private void validate() {
        if (StringUtil.isEmpty(event)) {
            throw new ValidationException("eventName must be not null");
        }

        if (StringUtil.isEmpty(appId)) {
            throw new ValidationException("appId must be not null");
        }
    }

    /**
     * JSON keys are whatever names BeanRefUtil's field map reports.
     */
    private String toJSON() {
        Map<String, Object> map = BeanRefUtil.getFieldValueMap(this);

        JSONObject jsonObject = fromMap(map);

        return jsonObject.toString();
    }
}
