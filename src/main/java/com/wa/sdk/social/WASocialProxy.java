/*
 * Static social calls. The one call here posts the current user ID and a platform name to the
 * server, passing the caller's callback to HttpTask.
 */
package com.wa.sdk.social;

import android.app.Activity;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;

import java.util.LinkedHashMap;

/**
 * Static entry point of the social module.
 */
public final class WASocialProxy {

    private WASocialProxy() {
    }

    /**
     * 邀请安装奖励：告知服务器当前用户绑定了该平台账号
     *
     * @param activity
     * @param platform 绑定的平台
     * @param callback
     */
    public static void inviteInstallReward(Activity activity, String platform, WACallback<WAResult> callback) {
        // LinkedHashMap keeps the parameters in insertion order, userId then platform. The user ID
        // is read at the moment of the call.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", WASdkProperties.getInstance().getUserId());
        params.put("platform", platform);
        new HttpTask("/v1/game/social/invite_install_reward.do", HttpTask.getRequestParams(params), callback).execute();
    }
}
