/*
 * Connects the game to the WA pay SDK and the SDK's user-center notice. initialize registers the
 * SDK with the stored context. payProduct checks the pay service and starts a purchase on the UI
 * thread. queryInventory collects all SKU details into one event, and the notice methods fetch a
 * short URL or show a screen. Outcomes reach the game as JSON objects with "eventName" through
 * CallGame. The extInfo string given to payProduct is echoed in each purchase outcome event, so
 * the game can match a reply to its request.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAShortUrlResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge to the WA pay SDK. The static methods read mInstance.mContext, so
 * getInstance().init(activity) must run first. Several casts require that context to be an
 * AppActivity.
 */
public class WingPay {

    /**
     * Lazily created by getInstance; the static methods reach mContext through it.
     */
    private static WingPay mInstance = null;
    /**
     * Public and set by init; the SDK calls below receive it as their context.
     */
    public Context mContext = null;

    public static final String TAG = "WingPay";


    private boolean mAutoFinish = false;
    private boolean mInitFinish = false;

    public void init(Context context)
    {
        mContext = context;
    }

    public void exit() {
    }

    public void finish() {
    }

    public static WingPay getInstance()
    {
        if (null == mInstance) {
            mInstance = new WingPay();
        }
        return mInstance;
    }


    /**
     * Uses the singleton's context rather than this; every outcome is only logged, so the game
     * receives no event from initialization.
     */
    public void initialize(){
        WAPayProxy.initialize(mInstance.mContext, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                Log.d(TAG,"initialize onSuccess");
            }

            @Override
            public void onError(int code, String message, WAResult waResult, Throwable throwable) {
                Log.d(TAG,"initialize onError");
            }

            @Override
            public void onCancel() {
                
                Log.d(TAG,"initialize onCancel");
            }
        });



        }
    

    /**
     * Returns the SDK's availability answer for the stored context unchanged.
     */
    public static boolean isPayServiceAvailable(){
        if(WAPayProxy.isPayServiceAvailable(mInstance.mContext)){
            return true;
        }else{
        
            return false;
        }
    }
    //Purchase（InApp order）
    public static void payProduct(final String waProductId,final String extInfo) {
        
          // When the service is unavailable the purchase is dropped with only a log line, and the
          // game receives no PayError or PayCancel.
          if(!WAPayProxy.isPayServiceAvailable(mInstance.mContext)){
              Log.d(TAG, "Pay service not available");
              return;
          }
        
        Log.d(TAG, "payProduct waProductId:" + waProductId + "  extInfo:" +extInfo);

        ((AppActivity)mInstance.mContext).runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // Runs inside runOnUiThread, which runs the Runnable at once if the caller is
                // already on the UI thread and otherwise posts it there, so payProduct can be
                // called from the game thread.
                WAPayProxy.pay((AppActivity)mInstance.mContext, waProductId, extInfo, new WACallback<WAPurchaseResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WAPurchaseResult result) {
                        Log.d(TAG, "pay success");
                        Log.d(TAG,result.toString());
                        Log.d(TAG, "Payment is successful.  " + result.getWAProductId());

                        // PaySuccess echoes the caller's extInfo and adds the platform, order ids
                        // and SKU from the purchase result.
                        JSONObject json_root = new JSONObject();
                        Global.jsonSetString(json_root, "eventName", "PaySuccess");
                        Global.jsonSetString(json_root, "extInfo", extInfo);
                        Global.jsonSetString(json_root, "platform", result.getPlatform());
                        Global.jsonSetString(json_root, "orderId", result.getOrderId());
                        Global.jsonSetString(json_root, "sku", result.getSku());
                        Global.jsonSetString(json_root, "platformOrderId", result.getPlatformOrderId());
                        
                        CallGame.getInstance().send(json_root);
                    }

                    @Override
                    public void onError(int code, String msg, WAPurchaseResult results, Throwable error) {
                        Log.d(TAG, "pay error");
                        Log.d(TAG, "code " + code);
                        Log.d(TAG, "message " + msg);

                        // -202: user is not logged in
                        if (-202 == code){
                            // For that code the method returns before building an event, so the
                            // game hears nothing; every other code yields PayError carrying
                            // extInfo but not the code or message.
                            Log.d(TAG,"no login");
                            return;
                        }

                        JSONObject json_root = new JSONObject();
                        Global.jsonSetString(json_root, "eventName", "PayError");
                        Global.jsonSetString(json_root, "extInfo", extInfo);
                        CallGame.getInstance().send(json_root);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "pay cancel");

                        JSONObject json_root = new JSONObject();
                        Global.jsonSetString(json_root, "eventName", "PayCancel");
                        Global.jsonSetString(json_root, "extInfo", extInfo);
                        CallGame.getInstance().send(json_root);
                    }
                });
            }
        });
    }



    /**
     * Does not read mInstance, so it needs no prior init.
     */
    public static void queryInventory() {
        WAPayProxy.queryInventory(new WACallback<WASkuResult>() {
            @Override
            public void onSuccess(int code, String msg, WASkuResult results) {
                
                List<WASkuDetails> wASkuDetailsList = results.getSkuList();
                JSONObject skuJson = new JSONObject();
                Global.jsonSetString(skuJson, "eventName", "WProductDetailsList");
                
                // Each SKU becomes a nested object keyed by its sku string, next to eventName. For
                // example, sku "gem_100" with title "Gems" and currency 100 adds
                // "gem_100":{"count":100,"title":"Gems","sku":"gem_100"}. A repeated sku replaces
                // the earlier entry, because JSONObject.put overwrites.
                for(int i=0; i<wASkuDetailsList.size(); i++) {
                 WASkuDetails skuDetails = wASkuDetailsList.get(i);
                    String sku = skuDetails.getSku();
                    JSONObject wskujson = new JSONObject();
                    try {
                        wskujson.put("count",skuDetails.getVirtualCurrency());
                        wskujson.put("title",skuDetails.getTitle());
                        wskujson.put("sku",sku);
                        skuJson.put(sku,wskujson);
                    } catch (JSONException e) {
                        Log.d(TAG, "wskujson onError");
                    }
                    
                }
                // Sent once after the loop; an empty list still sends an event holding only
                // eventName.
                CallGame.getInstance().immediatelySend(skuJson);
            }

            @Override
            public void onError(int code, String msg, WASkuResult results, Throwable error) {
                // Errors and cancels are only logged, so the game gets no product list event.
                Log.d(TAG, "Query inventory fail, please try again later" );
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Query inventory has been cancelled");
            }
        });
    }
    
    
    /**
     * Success forwards characterId, shortUrl and uid. Unlike the other error events here,
     * UserCenterNoticeError carries the SDK's message and code.
     */
    public static void getUserCenterNotice(){
        WAUserProxy.getUserCenterNotice((AppActivity)mInstance.mContext, new WACallback<WAShortUrlResult>() {
            @Override
            public void onSuccess(int code, String msg, WAShortUrlResult result) {
                JSONObject json_root = new JSONObject();
                Global.jsonSetString(json_root, "eventName", "UserCenterNoticeSuccess");
                Global.jsonSetString(json_root, "characterId", result.getCharacterId());
                Global.jsonSetString(json_root, "shortUrl", result.getShortUrl());
                Global.jsonSetString(json_root, "uid", result.getUid());

                CallGame.getInstance().send(json_root);
            }

            @Override
            public void onError(int code, String msg, WAShortUrlResult result, Throwable error) {
                JSONObject json_root = new JSONObject();
                Global.jsonSetString(json_root, "eventName", "UserCenterNoticeError");
                Global.jsonSetString(json_root, "message", msg);
                Global.jsonSetInt(json_root, "code", code);
                CallGame.getInstance().send(json_root);
            }

            @Override
            public void onCancel() {
                JSONObject json_root = new JSONObject();
                Global.jsonSetString(json_root, "eventName", "UserCenterNoticeCancel");
                CallGame.getInstance().send(json_root);
            }
        });
    }
    
    /**
     * The notice UI is shown on the UI thread; its outcomes are only logged and nothing is sent to
     * the game.
     */
    public static void showUserCenterNoticeUI(){
        
        ((AppActivity)mInstance.mContext).runOnUiThread(new Runnable(){
            @Override
            public void run(){
                WAUserProxy.showUserCenterNoticeUI((AppActivity)mInstance.mContext, new WACallback<WAShortUrlResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WAShortUrlResult result) {
                        Log.d(TAG, "showUserCenterNoticeUI onSuccess:" + msg);
                    }

                    @Override
                    public void onError(int code, String msg, WAShortUrlResult result, Throwable error) {
                        Log.d(TAG, "showUserCenterNoticeUI onError:" + msg);
                    }

                    @Override
                    public void onCancel() {

                        Log.d(TAG, "showUserCenterNoticeUI onCancel");
                    }
                });
            }
        });
    }


 
}
