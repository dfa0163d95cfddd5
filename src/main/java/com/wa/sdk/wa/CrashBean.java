/*
 * Holds one crash report: three key-sorted string maps for device, app and SDK details, plus a
 * timestamp, the exception text and extra info. Writes ignore empty keys. Reads give an empty
 * string for an empty or absent key.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.utils.StringUtil;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class CrashBean {

    /**
     * TreeMaps keep their keys in natural order, which fixes the line order in formatDeviceInfo
     * and in toString.
     */
    private SortedMap deviceInfo = new TreeMap();
    private SortedMap appInfo = new TreeMap();
    private SortedMap sdkInfo = new TreeMap();
    private long timestamp;
    private String exception = "";
    private String extInfo = "";

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getException() {
        return exception;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Keys that StringUtil.isEmpty reports as empty are dropped, and a repeated key overwrites the
     * earlier value; the other two put methods behave the same way.
     */
    public void putAppInfo(String key, String value) {
        if (StringUtil.isEmpty(key)) return;

        appInfo.put(key, value);
    }

    public void putDeviceInfo(String key, String value) {
        if (StringUtil.isEmpty(key)) return;

        deviceInfo.put(key, value);
    }

    public void putSdkInfo(String key, String value) {
        if (StringUtil.isEmpty(key)) return;

        sdkInfo.put(key, value);
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getAppInfo(String key) {
        if (StringUtil.isEmpty(key)) return "";

        // A key stored with a null value comes back as null, not as the empty default.
        String result = "";
        if (appInfo.containsKey(key)) {
            result = (String) appInfo.get(key);
        }
        return result;
    }

    public String getDeviceInfo(String key) {
        if (StringUtil.isEmpty(key)) return "";

        String result = "";
        if (deviceInfo.containsKey(key)) {
            result = (String) deviceInfo.get(key);
        }
        return result;
    }

    public String getSdkInfo(String key) {
        if (StringUtil.isEmpty(key)) return "";

        String result = "";
        if (sdkInfo.containsKey(key)) {
            result = (String) sdkInfo.get(key);
        }
        return result;
    }

    /**
     * Writes one "key : value" line per entry in key order. For example, brand=X and model=Y give
     * "brand : X\nmodel : Y\n". An empty map gives "".
     */
    public String formatDeviceInfo() {
        if (this.deviceInfo.isEmpty()) {
            return "";
        } else {
            final StringBuilder sb = new StringBuilder();
            final Set keySet = this.deviceInfo.keySet();
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                sb.append(key).append(" : ").append(this.deviceInfo.get(key)).append("\n");
            }
            return sb.toString();
        }
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public String toString() {
        return "GhwCrashBean{" +
                "deviceInfo=" + deviceInfo +
                ", appInfo=" + appInfo +
                ", sdkInfo=" + sdkInfo +
                ", timestamp=" + timestamp +
                ", exception='" + exception + '\'' +
                ", extInfo='" + extInfo + '\'' +
                '}';
    }

}
