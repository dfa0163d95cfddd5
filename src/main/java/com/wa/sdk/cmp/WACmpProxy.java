/*
 * Opens the consent-preferences dialog by fetching the WINGA channel's CMP component from the
 * component factory and forwarding the activity to it. It does nothing when no such component
 * exists.
 */
package com.wa.sdk.cmp;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;

public class WACmpProxy {

    private static WAICmp waCmp() {
        WAICmp cmp = (WAICmp)WAComponentFactory.createComponent("WINGA", "CMP");
        if(cmp == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "Not Support CMP module in CHANNEL_WA");
        }
        return cmp;
    }

    // 显示隐私偏好设置弹窗
    public static void showConsentPreferences(FragmentActivity activity){
        if (waCmp() == null) {
            return;
        }
        waCmp().showPreferences(activity);
    }
}
