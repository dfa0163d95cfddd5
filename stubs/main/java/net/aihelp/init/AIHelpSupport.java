/*
 * Stand-in for the AIHelp customer-support SDK (not served here): it keeps the init values, the
 * language and the user info, and show(entranceId) records the opened entrance with the user info
 * (in `shown`, and printed for the host) instead of opening the support UI.
 */
package net.aihelp.init;

import android.content.Context;

import net.aihelp.config.UserConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AIHelpSupport {

    public interface OnAIHelpInitializedCallback {
        void onAIHelpInitialized();
    }

    /** One line per show: the entrance id, the language and the user info. */
    public static final List<String> shown = new CopyOnWriteArrayList<>();

    private static String appId;
    private static String language;
    private static UserConfig userConfig;

    public static void init(Context context, String appKey, String domain, String appId) {
        if (appKey == null || domain == null || appId == null) {
            throw new IllegalArgumentException("AIHelp init needs appKey, domain and appId");
        }
        AIHelpSupport.appId = appId;
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        if (appId != null && callback != null) {
            callback.onAIHelpInitialized();
        }
    }

    public static void updateSDKLanguage(String language) {
        AIHelpSupport.language = language;
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
    }

    public static void show(String entranceId) {
        if (appId == null) {
            System.out.println("[AIHelp] not initialised, cannot show " + entranceId);
            return;
        }
        String line = "entrance=" + entranceId + " language=" + language + " user=" + userConfig;
        shown.add(line);
        System.out.println("[AIHelp] show " + line);
    }
}
