/*
 * Wraps the AIHelp customer-support library behind a lazily created singleton. initialize reads
 * the app key, domain and app id from manifest meta-data and passes them to AIHelpSupport.init.
 * showKefu and showGameReview each push the current user profile through updateUserInfo, then open
 * an AIHelp entrance. The entrance id comes from the online client parameters, with a fixed
 * fallback when that value is empty. The two enable checks read switches from the same online
 * parameters, and showKefu returns early when its switch is off.
 */
package com.wa.sdk.aihelp;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.HashMap;
import java.util.Set;

import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

public class AIHelpManager {

    /**
     * Becomes true once initialize gets past the config checks, even when AIHelpSupport.init
     * throws. After that, later initialize calls return at once.
     */
    private boolean initialized = false;
    private static AIHelpManager instance;

    /**
     * The class lock wraps the null check so that two threads cannot each construct an instance.
     */
    public static AIHelpManager getInstance() {
        synchronized (AIHelpManager.class) {
            if (instance == null) {
                instance = new AIHelpManager();
            }
            return instance;
        }
    }

    /**
     * If the meta-data is missing, or any of the three values is absent or empty, it logs an error
     * and leaves initialized false, so a later call can try again.
     */
    public void initialize(Context context) {
        if(initialized) {
            return;
        }
        BaseBundle metaData = WAUtil.getMetaDataFromManifest(context);
        // containsKey alone is not enough, because a key can be present with an empty value; the
        // emptiness check below catches that case.
        if (metaData == null || metaData.isEmpty() ||!metaData.containsKey("com.wa.sdk.AIHelp_appKey")
                || !metaData.containsKey("com.wa.sdk.AIHelp_domain") || !metaData.containsKey("com.wa.sdk.AIHelp_appId")) {
            LogUtil.e(WACscConstants.TAG, "WACscApi--initialize failed, AIHelp App Key and Domain and AppID config error!");
            initialized = false;
            return;
        }
        String appKey = metaData.getString("com.wa.sdk.AIHelp_appKey");
        String domain = metaData.getString("com.wa.sdk.AIHelp_domain");
        String appId = metaData.getString("com.wa.sdk.AIHelp_appId");
        if (StringUtil.isEmpty(appKey) || StringUtil.isEmpty(domain) || StringUtil.isEmpty(appId)) {
            LogUtil.e(WACscConstants.TAG, "WACscApi--initialize failed, AIHelp App Key and Domain and AppID config error!");
            initialized = false;
            return;
        }
        // Exceptions from the library are logged at info level and swallowed. The callback
        // registered after init only logs completion.
        try {
            AIHelpSupport.init(context, appKey, domain, appId);
            AIHelpSupport.setOnAIHelpInitializedCallback(AIHelpManager::onAIHelpInitialized);
        } catch (Exception e) {
            LogUtil.i(WACscConstants.TAG, "AIHelp Initialization Error:" + e.getMessage());
            e.printStackTrace();
        }
        initialized = true;
    }

    public void setLanguage(String language) {
        AIHelpSupport.updateSDKLanguage(language);
    }

    /**
     * Builds the AIHelp user profile. The custom-data JSON first gets the WA user and client ids,
     * then every developer entry from params. A developer key named WAUserId or WAClientId
     * overwrites the SDK value, and null params adds nothing.
     */
    private void updateUserInfo(HashMap<String, String> params) {
        JSONObject customData = new JSONObject();
        try {
            // wa data
            String userId = WASdkProperties.getInstance().getUserId();
            String clientId = WASdkProperties.getInstance().getClientId();
            customData.put("WAUserId", userId);
            customData.put("WAClientId", clientId);
            // developer params
            if (params != null) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    customData.put(key, params.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // game data
        String gameUserId = WASdkProperties.getInstance().getGameUserId();
        // An empty game user id, or "-1", counts as unset and is replaced by the client id. For
        // example, "-1" is sent to AIHelp as the client id.
        if (StringUtil.isEmpty(gameUserId) || gameUserId.equals("-1")) {
            gameUserId = WASdkProperties.getInstance().getClientId();
        }
        String gameUserName = WASdkProperties.getInstance().getGameUserNickname();
        String serverId = WASdkProperties.getInstance().getServerId();
        // An empty nickname or server id is sent as the placeholder "_unknown".
        gameUserName = StringUtil.isEmpty(gameUserName) ? "_unknown" : gameUserName;
        serverId = StringUtil.isEmpty(serverId) ? "_unknown" : serverId;
        UserConfig userConfig = new UserConfig.Builder()
                .setUserId(gameUserId)
                .setUserName(gameUserName)
                .setServerId(serverId)
                .setCustomData(customData.toString())
                .build();
        AIHelpSupport.updateUserInfo(userConfig);
    }

    private static void onAIHelpInitialized() {
        LogUtil.i(WACscConstants.TAG, "AIHelp elva Initialization Done!");
    }

    /**
     * Any nonzero value of the online switch enables support; for example, 2 counts as on.
     */
    public boolean isKefuEnabled() {
        return WASdkOnlineParameter
                .getInstance()
                .getClientParameter()
                .getIsOpenKefuV2() != 0;
    }

    /**
     * 取值1和3视为打开好评页，其他值视为关闭
     */
    public boolean isGameReviewEnabled() {
        int isOpenGameReview =  WASdkOnlineParameter
                .getInstance()
                .getClientParameter()
                .getIsOpenGameReview();
        return isOpenGameReview == 1 || isOpenGameReview == 3;
    }

    public void showKefu() {
        if (!isKefuEnabled()) {
            LogUtil.d(WACscConstants.TAG, "WING background does not turn on AiHelp switch!");
            return;
        }
        // The profile is refreshed before every open, so the support session carries the current
        // game ids.
        updateUserInfo(null);
        String entranceId, originEntranceId = WASdkOnlineParameter
                .getInstance()
                .getClientParameter()
                .getKefuEntranceId();

        // A null or empty online entrance id falls back to "E001". The log records both the raw id
        // and the one actually used.
        entranceId = TextUtils.isEmpty(originEntranceId) ? "E001" : originEntranceId;
        AIHelpSupport.show(entranceId);
        LogUtil.d(WACscConstants.TAG, "AiHelp open entrance id:" + originEntranceId + ", final:" + entranceId);
    }


    public void showGameReview() {
        // Like showKefu, this refreshes the profile first, but it does not consult
        // isGameReviewEnabled itself.
        updateUserInfo(null);
        String entranceId, originEntranceId = WASdkOnlineParameter
                .getInstance()
                .getClientParameter()
                .getKefuGameReviewEntranceId();
        // Uses the same fallback rule as showKefu, with "E002" as the default id.
        entranceId = TextUtils.isEmpty(originEntranceId) ? "E002" : originEntranceId;
        AIHelpSupport.show(entranceId);
        LogUtil.d(WACscConstants.TAG, "AiHelp Game Review open entrance id:" + originEntranceId + ", final:" + entranceId);
    }
}
