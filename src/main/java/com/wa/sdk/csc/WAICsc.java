package com.wa.sdk.csc;

import com.wa.sdk.core.WAICore;

/**
 * Base for customer-support (CSC) components. A CSC component is also registered as its platform's
 * CORE component, so it is initialised with the SDK. No-op defaults.
 */
public abstract class WAICsc extends WAICore {

    public void setSDKLanguage(String language) { }

    public boolean isOpenAiHelp() {
        return false;
    }

    public void openAiHelpV2() { }

    public boolean isOpenGameReviewAiHelp() {
        return false;
    }

    public void openGameReviewAiHelp() { }
}
