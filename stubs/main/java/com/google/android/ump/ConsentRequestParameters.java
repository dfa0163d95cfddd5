/*
 * Stand-in for Google's User Messaging Platform (see UserMessagingPlatform).
 */
package com.google.android.ump;

public final class ConsentRequestParameters {

    private final ConsentDebugSettings mDebugSettings;

    private ConsentRequestParameters(ConsentDebugSettings debugSettings) {
        mDebugSettings = debugSettings;
    }

    ConsentDebugSettings getConsentDebugSettings() {
        return mDebugSettings;
    }

    /**
     * Unlike the real builder, this one has no setTagForUnderAgeOfConsent and keeps only the debug
     * settings.
     */
    public static final class Builder {
        private ConsentDebugSettings mDebugSettings;

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            mDebugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(mDebugSettings);
        }
    }
}
