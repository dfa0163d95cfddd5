/*
 * Implements the core component around one preferences file: loadParameterAsync fetches the server
 * parameters, hands the client part to WASdkOnlineParameter and writes the privacy URL, the
 * privacy time and two switches to the file. getPrivacyUrl, getPrivacyUpdateTime, showOpenUrl and
 * showPrivacyUI read the privacy values back; within this class those keys are written only by a
 * successful load, so before one they read as empty. getClientId and reportInstallCampaign use the
 * same file to keep a value for the whole install. Dialog results reach the caller through
 * callbacks, and destroy drops the pending parameter request.
 */
package com.wa.sdk.wa.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.wa.sdk.common.WAActivityManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.JsonUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.AccountHttpApi;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.model.WAParameterResult;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The WINGA CORE component: online parameters, client id, privacy policy, exit and the install
 * report.
 */
public class WACore extends WAICore {

    /**
     * WASdkAdIdHelper also uses a file literally named "wa_sdk_config", so any new key added here
     * must not clash with its keys.
     */
    private static final String SP_CONFIG = "wa_sdk_config";
    private static final String SP_KEY_CLIENT_ID = "wa_sdk_client_id";
    private static final String SP_KEY_PRIVACY_URL = "online_privacy_and_cookie_policy";
    private static final String SP_KEY_PRIVACY_TIME = "online_privacy_and_cookie_policy_time";
    /**
     * Set to true only after the server accepts the install report, so a failed report is sent
     * again on the next call.
     */
    private static final String SP_KEY_INSTALL_REPORTED = "wa_sdk_install_reported";

    /**
     * Holds only the latest parameter request; a second load replaces the reference, so destroy
     * can cancel only that one.
     */
    private HttpTask mParameterTask;

    /**
     * Fetches the online parameters: the client parameters go to {@link WASdkOnlineParameter}; the
     * privacy policy URL and time and the extend and patch switches go to the preferences.
     */
    @Override
    public void loadParameterAsync(final Context context, final WACallback<Void> callback) {
        // The request carries no parameters of its own; an empty map goes through
        // getRequestParams.
        mParameterTask = new HttpTask("/v1/game/client/parameter.do",
                HttpTask.getRequestParams(new LinkedHashMap<String, Object>()), new AccountHttpApi.CallbackWrapper(callback) {
            @Override
            protected void dispatchSuccess(int code, String message, WAResult result) {
                // The response body is cast to a JSONObject and the parameters are expected under
                // its nested "data" object.
                JSONObject data = ((JSONObject) result.getData()).optJSONObject("data");
                if (data == null) {
                    // A reply without "data" goes to the wrapper's onError with the server's code,
                    // and nothing is stored or replaced.
                    onError(code, "no parameters in the response", result, null);
                    return;
                }
                // Gson fills WAParameterResult by field name; any key the server leaves out keeps
                // its default, 0 for ints and null for strings.
                WASdkOnlineParameter.getInstance().setClientParameter(
                        JsonUtil.createGson().fromJson(data.toString(), WAParameterResult.class));
                WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(context, SP_CONFIG);
                // optString gives "" for a missing key, so a reply without privacyPolicyUrl
                // overwrites an earlier URL with "", and showOpenUrl then fails with 400.
                prefs.saveString(SP_KEY_PRIVACY_URL, data.optString("privacyPolicyUrl"));
                prefs.saveString(SP_KEY_PRIVACY_TIME, data.optString("privacyPolicyTime"));
                // Both switches default to true when the server omits them.
                prefs.saveBoolean("wa_sdk_enable_extend", data.optBoolean("enableExtend", true));
                prefs.saveBoolean("wa_sdk_enable_patch", data.optBoolean("enablePatch", true));
                // The callback gets no data; callers read the parameters from
                // WASdkOnlineParameter.
                if (callback != null) callback.onSuccess(code, message, null);
            }
        });
        mParameterTask.execute();
    }

    /**
     * The stored client id; on first use one is made from the device's build, storage and locale
     * (the values the log viewer's device page lists) and stored.
     */
    @Override
    public String getClientId(Context context) {
        WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(context, SP_CONFIG);
        // Any id saved earlier is returned unchanged, so the id stays fixed for as long as the
        // preferences last.
        String clientId = prefs.getString(SP_KEY_CLIENT_ID, "");
        if (StringUtil.isEmpty(clientId)) {
            // Stays "" if the telephony service is missing or throws, so the id can still be built
            // without it.
            String simOperator = "";
            try {
                simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            } catch (Exception e) {
                LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
            }
            // The device values are joined as plain strings with no separator.
            String first = WAUtil.getClientOsVersion() + WAUtil.getClientOsVersionName() + WAUtil.getClientBoard()
                    + WAUtil.getClientDevice() + WAUtil.getClientBuildId() + WAUtil.getClientBrand()
                    + WAUtil.getClientModel() + WAUtil.getStorageSize(context);
            String last = WAUtil.getClientBuildTime() + WAUtil.getCurrentCountryCode()
                    + WAUtil.getCurrentLanguage(context) + WAUtil.getDeviceName() + simOperator;
            try {
                // Each MD5 hex digest is 32 characters; the first 16 of each are kept, so the id
                // is 32 hex characters long. If hashing throws, nothing is saved and "" is
                // returned, and the next call tries again.
                clientId = WAUtil.getMD5Hex(first).substring(0, 16) + WAUtil.getMD5Hex(last).substring(0, 16);
                prefs.saveString(SP_KEY_CLIENT_ID, clientId);
            } catch (Exception e) {
                LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
            }
        }
        return clientId;
    }

    @Override
    public String getPrivacyUrl(Context context) {
        return WASharedPrefHelper.newInstance(context, SP_CONFIG).getString(SP_KEY_PRIVACY_URL, "");
    }

    @Override
    public String getPrivacyUpdateTime(Context context) {
        return WASharedPrefHelper.newInstance(context, SP_CONFIG).getString(SP_KEY_PRIVACY_TIME, "");
    }

    /**
     * Opens the privacy policy in the browser.
     */
    @Override
    public void showOpenUrl(Context context, WACallback<WAResult> callback) {
        String url = getPrivacyUrl(context);
        // An empty URL means no parameter load has stored one yet; the caller gets error 400 and
        // no intent is sent.
        if (StringUtil.isEmpty(url)) {
            if (callback != null) callback.onError(400, "privacy url is empty", null, null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Success means only that the view intent was sent, not that the page opened.
        if (callback != null) callback.onSuccess(200, "success", null);
    }

    /**
     * Asks the user to accept the privacy policy (its URL in the text): agree → onSuccess,
     * disagree → onCancel.
     */
    @Override
    public void showPrivacyUI(final Context context, final WACallback<WAResult> callback) {
        // An AlertDialog needs an Activity context, so an application context is swapped for the
        // current activity; with neither, the caller gets error 400.
        Context dialogContext = context instanceof Activity ? context : WAActivityManager.getInstance().getCurrentActivity();
        if (dialogContext == null) {
            if (callback != null) callback.onError(400, "no activity to show the privacy policy", null, null);
            return;
        }
        // setCancelable(false) means back and outside taps do nothing, so the dialog ends only
        // through one of its buttons and the callback fires exactly once. The privacy URL is
        // passed as the format argument of the message string.
        new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.wa_sdk_privacy_title)
                .setMessage(dialogContext.getString(R.string.wa_sdk_privacy_message, getPrivacyUrl(context)))
                .setCancelable(false)
                .setPositiveButton(R.string.wa_sdk_privacy_agree, (dialog, which) -> {
                    if (callback != null) callback.onSuccess(200, "agree", null);
                })
                .setNegativeButton(R.string.wa_sdk_privacy_disagree, (dialog, which) -> {
                    if (callback != null) callback.onCancel();
                })
                .show();
    }

    /**
     * Asks whether to leave the game: exit → onSuccess, stay → onCancel.
     */
    @Override
    public void exitGame(Activity activity, final WACallback<WAResult> callback) {
        // This dialog can be cancelled. Back or an outside tap reaches the OnCancelListener, while
        // the stay button only dismisses, so every way out yields exactly one callback.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.wa_sdk_exit_game_message)
                .setPositiveButton(R.string.wa_sdk_exit_game_confirm, (dialog, which) -> {
                    // The activity is not finished here; ending the game is left to the caller.
                    if (callback != null) callback.onSuccess(200, "exit success", null);
                })
                .setNegativeButton(R.string.wa_sdk_exit_game_cancel, (dialog, which) -> {
                    if (callback != null) callback.onCancel();
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) callback.onCancel();
                })
                .show();
    }

    /**
     * Reports the install (its channel) to the server once per install.
     */
    @Override
    public void reportInstallCampaign(final Context context) {
        // The preferences helper is captured so the async callback can set the flag later.
        final WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(context, SP_CONFIG);
        if (prefs.getBoolean(SP_KEY_INSTALL_REPORTED, false)) {
            return;
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("channel", WASdkProperties.getInstance().getChannel());
        params.put("deviceId", WASdkProperties.getInstance().getDeviceId());
        // Calls made before a first success arrives all send a report, because the flag is set
        // only in onSuccess.
        new HttpTask("/v1/game/install/campaign.do", HttpTask.getRequestParams(params), new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                prefs.saveBoolean(SP_KEY_INSTALL_REPORTED, true);
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable throwable) {
                LogUtil.w(LogTags.TAG, "install report fail: " + code + ", " + message);
            }

            @Override
            public void onCancel() {
            }
        }).execute();
    }

    /**
     * Stops a parameter load that is still running; its callback is not called.
     */
    @Override
    public void destroy(Context context) {
        // Calling destroy again, or with no load ever started, does nothing, because the field is
        // cleared after the cancel.
        if (mParameterTask != null) {
            mParameterTask.cancel(true);
            mParameterTask = null;
        }
    }
}
