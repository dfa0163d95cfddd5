/*
 * Static entry points for hot updates: each call asks WAComponentFactory for the "WAHUP"/"HUP"
 * component, casts it to WAIHup and forwards the request, keeping no state between calls. When the
 * lookup returns null, the callback-less checkUpdate only logs, while the two callback variants
 * report error -102 to a non-null callback and return.
 */
package com.wa.sdk.hup;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.hup.model.WAUpdateInfo;

/**
 * Hup相关接口
 */
public final class WAHupProxy {

    /**
     * 检查更新 不需要回调
     */
    public static void checkUpdate() {
        // Looked up afresh on every call; a null result means no hot-update component is
        // available.
        WAIHup iHup = (WAIHup) WAComponentFactory.createComponent("WAHUP", "HUP");
        if (iHup == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "Hot update not supported by sdk");
            return;
        }
        iHup.checkUpdate();
    }

    /**
     * 自定义更新流程更新 不需要检测更新 直接更新
     * @param updateInfo 更新信息
     * @param callback 回调
     */
    public static void startUpdate(WAUpdateInfo updateInfo, WACallback<String> callback){
        WAIHup iHup = (WAIHup) WAComponentFactory.createComponent("WAHUP", "HUP");
        if (iHup == null) {
        	// A null callback is allowed, and the failure is then silent.
        	if(callback != null) {
        		callback.onError(-102, "Hup not supported by sdk", null, null);
        	}
            return;
        }
        iHup.startUpdate(updateInfo,callback);
    }

    /**
     * 自定义更新流程检查更新 需要检测更新结果时使用此接口 手动调用更新接口 更新
     * @param callback 检查更新的回调
     */
    public static void checkUpdate(WACallback<WAUpdateInfo> callback){
        WAIHup iHup = (WAIHup) WAComponentFactory.createComponent("WAHUP", "HUP");
        if (iHup == null) {
        	if(callback != null) {
        		callback.onError(-102, "Hup not supported by sdk", null, null);
        	}
            return;
        }
        iHup.checkUpdate(callback);
    }
}
