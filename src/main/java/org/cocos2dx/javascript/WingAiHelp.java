/*
 * Static wrappers over the WACscProxy help screens. Each open call first asks the proxy whether
 * that screen is enabled and does nothing if it is not. init stores the context and sets the SDK
 * language code to "pt".
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.wa.sdk.csc.WACscProxy;

public class WingAiHelp {
    public static final String TAG = "WingPay";

    private static WingAiHelp mInstance = null;

    public Context mContext = null;

    public static WingAiHelp getInstance() {
        if (mInstance == null) {
            mInstance =  new WingAiHelp();
        }
        return mInstance;
    }

    public void init(final Context context){
        mContext = context;

        WACscProxy.setSDKLanguage("pt");

    }

    public static void openAiHelp() {
        if(WACscProxy.isOpenAiHelp()) {
            WACscProxy.openAiHelpV2();
        }
    }
    public static void openGameReviewAiHelp() {
        if(WACscProxy.isOpenGameReviewAiHelp()) {
            WACscProxy.openGameReviewAiHelp();
        }
    }
    public static boolean isOpenAiHelp(){
        return WACscProxy.isOpenAiHelp();
    }

}
