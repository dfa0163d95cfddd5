/*
 * Stand-in for Google's User Messaging Platform (see UserMessagingPlatform).
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences mPrefs;

    ConsentInformation(Context context) {
        mPrefs = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    /** Without debug settings this device counts as outside the EEA: no consent is required. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        if (getConsentStatus() != ConsentStatus.OBTAINED) {
            ConsentDebugSettings debug = params.getConsentDebugSettings();
            boolean eea = debug != null
                    && debug.getDebugGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            mPrefs.edit().putInt("status", eea ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED).apply();
        }
        // The success listener is called synchronously on every request and the failure listener
        // never, unlike UMP, which answers after a network request and can report a FormError
        // through the failure listener.
        successListener.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return mPrefs.getInt("status", ConsentStatus.UNKNOWN);
    }

    public boolean isConsentGiven() {
        return mPrefs.getBoolean("consent", false);
    }

    void setConsent(boolean consent) {
        mPrefs.edit().putInt("status", ConsentStatus.OBTAINED).putBoolean("consent", consent).apply();
    }

    public void reset() {
        mPrefs.edit().clear().apply();
    }
}
