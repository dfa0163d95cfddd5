/*
 * Runs consent through the User Messaging Platform. initialize asks for a consent info update and,
 * on success, lets the platform load and show the consent form if one is required; showPreferences
 * opens the privacy options form. Both forms share one dismissed listener. When the saved debug
 * switch is on, initialize first builds debug settings from the same prefs: EEA or non-EEA
 * geography, an optional hashed test device id and an optional reset of stored consent.
 */
package com.wa.sdk.wa.cmp;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.wa.sdk.cmp.WAICmp;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.LogTags;

/**
 * WINGA consent through the User Messaging Platform. The test settings are the ones the log
 * viewer's device page saves (prefs wa_sdk_ump_test_config); they apply while its debug switch is on.
 */
public class WACmp extends WAICmp {

    /**
     * A null error means the form closed without a problem, and nothing is logged.
     */
    private final ConsentForm.OnConsentFormDismissedListener mDismissedListener =
            new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(FormError formError) {
                    if (formError != null) {
                        LogUtil.e(LogTags.TAG, "CMP form error: " + formError.getErrorCode() + " " + formError.getMessage());
                    }
                }
            };

    @Override
    public void initialize(final Activity activity) {
        WASharedPrefHelper testConfig = WASharedPrefHelper.newInstance(activity, "wa_sdk_ump_test_config");
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters.Builder params = new ConsentRequestParameters.Builder();
        // All test settings are skipped while the debug flag is false, which is also its default
        // when unset.
        if (testConfig.getBoolean("wa_sdk_ump_test_debug", false)) {
            ConsentDebugSettings.Builder debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(testConfig.getBoolean("wa_sdk_ump_test_eea", false)
                            ? ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                            : ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
            // An empty id adds no test device.
            String testDeviceId = testConfig.getString("wa_sdk_ump_test_device_id", "");
            if (!StringUtil.isEmpty(testDeviceId)) {
                debugSettings.addTestDeviceHashedId(testDeviceId);
            }
            params.setConsentDebugSettings(debugSettings.build());
            if (testConfig.getBoolean("wa_sdk_ump_test_reset", false)) {
                // Runs before requestConsentInfoUpdate, so the update starts from cleared consent
                // state.
                consentInformation.reset();
            }
        }
        consentInformation.requestConsentInfoUpdate(activity, params.build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, mDismissedListener);
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // A failed update shows no form; the error is only logged.
                        LogUtil.e(LogTags.TAG, "CMP consent info fail: " + formError.getErrorCode() + " " + formError.getMessage());
                    }
                });
    }

    @Override
    public void showPreferences(FragmentActivity activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, mDismissedListener);
    }
}
