/*
 * Forwards customer-support calls to the component that WAComponentFactory returns for platform
 * and module CSC, looked up again on every call. When no component exists, the call logs an error
 * and does nothing, and the two query methods return false.
 */
package com.wa.sdk.csc;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;

/**
 * Customer support (AIHelp) calls, handed to the CSC component.
 */
public final class WACscProxy {

    private WACscProxy() {
    }

    private static WAICsc getCsc() {
        // Because the lookup is repeated on every call, each call made without a component logs
        // the error again.
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if (csc == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "Customer service not supported by sdk");
        }
        return csc;
    }

    public static void setSDKLanguage(String language) {
        WAICsc csc = getCsc();
        if (csc != null) csc.setSDKLanguage(language);
    }

    public static boolean isOpenAiHelp() {
        WAICsc csc = getCsc();
        return csc != null && csc.isOpenAiHelp();
    }

    public static void openAiHelpV2() {
        WAICsc csc = getCsc();
        if (csc != null) csc.openAiHelpV2();
    }

    public static boolean isOpenGameReviewAiHelp() {
        WAICsc csc = getCsc();
        return csc != null && csc.isOpenGameReviewAiHelp();
    }

    public static void openGameReviewAiHelp() {
        WAICsc csc = getCsc();
        if (csc != null) csc.openGameReviewAiHelp();
    }
}
