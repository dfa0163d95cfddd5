/*
 * Keeps one random id per install in the "wa_sdk_config" preferences: writeSdkAdId makes it only
 * when none is stored, and readSdkAdId returns it, or "" before the first write.
 */
package com.wa.sdk.wa.core.sdkadid;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.StringUtil;

import java.util.UUID;

/**
 * 本机的 sdkadid：首次写入时生成并保存在本地，之后不变，随推广下载的上报一起发送
 */
public class WASdkAdIdHelper {
    private static final String SP_KEY_SDK_AD_ID = "wa_sdk_ad_id";

    public static void writeSdkAdId(Context context) {
        WASharedPrefHelper spHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        if (StringUtil.isEmpty(spHelper.getString(SP_KEY_SDK_AD_ID, ""))) {
            // A random UUID string of 36 characters; since it is written only when empty, later
            // calls keep the first value.
            spHelper.saveString(SP_KEY_SDK_AD_ID, UUID.randomUUID().toString());
        }
    }

    public static String readSdkAdId(Context context) {
        // Returns "" if writeSdkAdId has not yet run on this install.
        return WASharedPrefHelper.newInstance(context, "wa_sdk_config").getString(SP_KEY_SDK_AD_ID, "");
    }
}
