/*
 * Opens the game review flow with the stored activity and reports its outcome to the game as
 * {"eventName":"GameReview","type":...} through CallGame.send. CallGame holds the message until
 * the game has booted and is not paused. init stores the activity and sets the SDK language, so it
 * must run before openGameReview.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAGameReviewCallback;

import org.json.JSONObject;

public class WingGameReview {
    public static final String TAG = "WingPay";

    private static WingGameReview mInstance = null;

    public Activity mContext = null;

    public static WingGameReview getInstance() {
        if (mInstance == null) {
            mInstance =  new WingGameReview();
        }
        return mInstance;
    }

    public void init(final Activity context){
        mContext = context;

        WACscProxy.setSDKLanguage("pt");

    }

    public static void openGameReview() {
        // Each callback sends its own type: "complet" on completion, "aihelp" when help is opened,
        // "reject" on refusal and "error" on failure.
        WAUserProxy.openGameReview(mInstance.mContext, new WAGameReviewCallback() {
            @Override
            public void onReviewComplete(){
                JSONObject json = new JSONObject();
                Global.jsonSet(json,"eventName","GameReview");
                Global.jsonSetString(json,"type","complet");
                CallGame.getInstance().send(json);
            }

            @Override
            public void onOpenAiHelp(){
                JSONObject json = new JSONObject();
                Global.jsonSet(json,"eventName","GameReview");
                Global.jsonSetString(json,"type","aihelp");
                CallGame.getInstance().send(json);
            }

            @Override
            public void onReject(){
                JSONObject json = new JSONObject();
                Global.jsonSet(json,"eventName","GameReview");
                Global.jsonSetString(json,"type","reject");
                CallGame.getInstance().send(json);
            }

            // The error code and message are not forwarded, so the game only sees type "error".
            @Override
            public void onError(int errorCode, String message){
                JSONObject json = new JSONObject();
                Global.jsonSet(json,"eventName","GameReview");
                Global.jsonSetString(json,"type","error");
                CallGame.getInstance().send(json);
            }


        });
    }

}
