/*
 * Static helpers shared by the bridge classes: JSON setters that catch JSONException and print its
 * stack trace, device description strings built from Build, an Android ID lookup and a clipboard
 * copy. The ID lookup and the clipboard copy read the context stored on the lazily created
 * singleton, so getInstance().init must run before them.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Global {

    private static Global mInstance = null;

    Context mContext = null;

    public static Global getInstance() {
        if (mInstance == null) {
            mInstance =  new Global();
        }
        return mInstance;
    }

    /**
     * If put fails, the error is printed and the object is left without the key.
     */
    public static void jsonSet(JSONObject json,String key,Object value) {
        try {
            json.put(key, value);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void jsonSetInt(JSONObject json,String key,int value) {
        try {
            json.put(key, value);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void jsonSetBool(JSONObject json,String key,boolean value) {
        try {
            json.put(key, value);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null becomes an empty string, so the key is still written. Each pair is also logged at debug
     * level.
     */
    public static void jsonSetString(JSONObject json,String key,String value) {
        if (value == null) {
            value = "";
        }
        Log.d("TAG", "jsonSet: "+key + " : "+value);
        try {
            json.put(key, value);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void init(Context context){
        mContext = context;
    }

    /**
     * Any exception, including an instance with no context yet, falls back to a constant string.
     */
    public static String getPhoneDeviceID(){
        try {
            return Settings.Secure.getString(mInstance.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){

        }
        return "xxxsfdsfsfsdc";
    }

    /**
     * Gives "android_<release>_<brand>_<model>".
     */
    public static String systemInfo(){
        String brand = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;
        return "android"+ "_"+android.os.Build.VERSION.RELEASE +"_"+brand+"_"+model;
    }

    /**
     * The clipboard write is posted to the UI thread, and the stored context must be an
     * AppActivity.
     */
    public static void copyMessage(String text) {
        ((AppActivity) mInstance.mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((ClipboardManager) mInstance.mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copy", text));
            }
        });
    }

    /**
     * Uses the same fields as systemInfo, in the order brand, model, "android", release, separated
     * by commas.
     */
    public static String getDeviceInfo() {
        return Build.BRAND + ","
                + Build.MODEL + ",android,"
                + Build.VERSION.RELEASE;
    }
}
