package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/**
 * Base for CORE components. Every method is a no-op by default; a callback is not called unless a
 * subclass overrides the method.
 */
public abstract class WAICore {

    public void initialize(Activity activity) { }

    public void loadParameterAsync(Context context, WACallback<Void> callback) { }

    public String getClientId(Context context) {
        return "";
    }

    public String getPrivacyUrl(Context context) {
        return "";
    }

    public String getPrivacyUpdateTime(Context context) {
        return "";
    }

    public void showOpenUrl(Context context, WACallback<WAResult> callback) { }

    public void showPrivacyUI(Context context, WACallback<WAResult> callback) { }

    public void exitGame(Activity activity, WACallback<WAResult> callback) { }

    public void reportInstallCampaign(Context context) { }

    public void setDebugMode(boolean debugMode) { }

    public void destroy(Context context) { }
}
