/*
 * Adapts the CSC base to AIHelp. Each override forwards straight to the shared AIHelpManager
 * instance, so language and enabled state live there rather than in this class.
 */
package com.wa.sdk.aihelp;

import android.app.Activity;

import com.wa.sdk.csc.WAICsc;

/**
 * The CSC component (platform CSC, modules CORE and CSC): AIHelp through {@link AIHelpManager},
 * initialised with the SDK.
 */
public class WACsc extends WAICsc {

    @Override
    public void initialize(Activity activity) {
        // Passes the application context, which lives as long as the process, rather than the
        // activity handed in.
        AIHelpManager.getInstance().initialize(activity.getApplicationContext());
    }

    @Override
    public void setSDKLanguage(String language) {
        AIHelpManager.getInstance().setLanguage(language);
    }

    @Override
    public boolean isOpenAiHelp() {
        return AIHelpManager.getInstance().isKefuEnabled();
    }

    @Override
    public void openAiHelpV2() {
        AIHelpManager.getInstance().showKefu();
    }

    @Override
    public boolean isOpenGameReviewAiHelp() {
        return AIHelpManager.getInstance().isGameReviewEnabled();
    }

    @Override
    public void openGameReviewAiHelp() {
        AIHelpManager.getInstance().showGameReview();
    }
}
