/*
 * Turns JSON strings from the game into tracking events sent through WATrackProxy. Each method
 * parses the string, builds a WAEvent with a fixed name and fields copied from the JSON, and
 * tracks it with the context stored by init, so getInstance().init must run before any event
 * method. A malformed string or a missing required key throws JSONException, which is logged, and
 * the event is dropped.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class WingEvent {
    public static final String TAG = "WingPay";

    private static WingEvent mInstance = null;

    public Context mContext = null;

    public static WingEvent getInstance() {
        if (mInstance == null) {
            mInstance =  new WingEvent();
        }
        return mInstance;
    }

    public void init(Context context){
        mContext = context;
    }

    /**
     * get() keeps the sku's JSON type, so a number and a string reach the tracker differently.
     */
    public static void initiatedPurchase(String value) {
        try {
            JSONObject temp = new JSONObject(value);
            WAEvent event = new WAEvent.Builder()
                    .setDefaultEventName("ghw_initiated_purchase")
                    .addDefaultEventValue("sku", temp.get("sku"))
                    .build();
            WATrackProxy.trackEvent(mInstance.mContext, event);
        } catch (JSONException e) {
            Log.d(TAG, "purchase fail ");
        }
    }

    /**
     * Needs name, count and price. count is read as an int and price as a double, so values that
     * can't be converted throw and the event is dropped.
     */
    public static void purchase(String value) {
        try {
            JSONObject temp = new JSONObject(value);
            WAEvent event = new WAEvent.Builder()
                    .setDefaultEventName("ghw_purchase")
                    .addDefaultEventValue("itemName", temp.getString("name"))
                    .addDefaultEventValue("itemAmount", temp.getInt("count"))
                    .addDefaultEventValue("price", temp.getDouble("price"))
                    .build();
            WATrackProxy.trackEvent(mInstance.mContext, event);
        } catch (JSONException e) {
            Log.d(TAG, "purchase fail ");
        }

    }

    /**
     * The event name carries the level, so {"level":5,"bookId":...} is tracked as "ghw_self_lv_5".
     */
    public static void userLevel(String value) {
        try {
            JSONObject temp = new JSONObject(value);
            WAEvent event = new WAEvent.Builder()
                    .setDefaultEventName("ghw_self_lv_"+temp.get("level"))
                    // 书籍ID
                    .addDefaultEventValue("bookId", temp.get("bookId"))
                    .build();
            WATrackProxy.trackEvent(mInstance.mContext, event);
        } catch (JSONException e) {
            Log.d(TAG, "userLevel fail ");
        }

    }

    public static void userUpdateName(String value) {
        try {
            JSONObject temp = new JSONObject(value);
            WAEvent event = new WAEvent.Builder()
                    .setDefaultEventName("ghw_user_info_update")
                    .addDefaultEventValue("nickname", temp.get("nickname"))
                    .build();
            WATrackProxy.trackEvent(mInstance.mContext, event);
        } catch (JSONException e) {
            Log.d(TAG, "userLevel fail ");
        }

    }

    /**
     * registerTime comes from the device clock in milliseconds at tracking time, not from the
     * JSON.
     */
    public static void userCreate(String value) {
        try {
            JSONObject temp = new JSONObject(value);
            WAEvent event = new WAEvent.Builder()
                    .setDefaultEventName("ghw_user_create")
                    .addDefaultEventValue("nickname",temp.getString("nickname"))
                    .addDefaultEventValue("registerTime",System.currentTimeMillis())
                    .build();
            WATrackProxy.trackEvent(mInstance.mContext, event);
        } catch (JSONException e) {
            Log.d(TAG, "userCreate fail ");
        }
    }

    /**
     * isFirstEnter must be convertible to an int, while uid is copied with its JSON type.
     */
    public static void LoginEvent(String value) {
        try {
            JSONObject temp = new JSONObject(value);
            int isFirstEnter = temp.getInt("isFirstEnter");
            WAEvent event = new WAEvent.Builder()
                    .setDefaultEventName("ghw_user_import")
                    .addDefaultEventValue("uid", temp.get("uid"))
                    .addDefaultEventValue("isFirstEnter", isFirstEnter)
                    .build();
            WATrackProxy.trackEvent(mInstance.mContext, event);

        } catch (JSONException e) {
            Log.d(TAG, "LoginEvent fail ");
        }
    }


    /**
     * Generic event: eventName is required and becomes the event name, and every other top-level
     * key is copied with its JSON type. For example, {"eventName":"x","a":1} tracks event "x" with
     * a=1.
     */
    public static void customEvent(String value) {
        try {
            WAEvent.Builder build = new WAEvent.Builder();
            JSONObject temp = new JSONObject(value);

            String eventName = temp.getString("eventName");
            build.setDefaultEventName(eventName);

            // JSONException is checked, so it must be caught inside the lambda. A failing key is
            // skipped and the remaining keys are still added.
            temp.keys().forEachRemaining( key -> {
                try {

                    if(!key.equals("eventName")){
                        build.addDefaultEventValue(key, temp.get(key));
                    }
                } catch (JSONException e) {
                    Log.d("FBAnalytics", "customEvent fail");
                }
            });

            WAEvent event = build.build();
            WATrackProxy.trackEvent(mInstance.mContext, event);
        } catch (JSONException e) {
            Log.d(TAG, "purchase fail ");
        }
    }



}
