/*
 * Connects the game to the WA user SDK. Static entry points start a login for a named provider,
 * delete the account, open the account manager or log out, and each reported outcome reaches the
 * game as a JSON object with an "eventName" key through CallGame. Provider logins and appLogin
 * share mLoginCallback. On success it sets mResultCode to RESULT_OK and, when mAutoFinish is true,
 * calls exit() to hand that code to the activity and close it. startWingLoginUi instead shows the
 * SDK login screen after a delay and uses its own callback, which does not touch mResultCode. All
 * of these reach the activity through the singleton's mContext.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;

import org.json.JSONObject;

/**
 * Singleton bridge from the game to the WA user SDK. Every method except logout reads
 * mInstance.mContext and most cast it to AppActivity. So getInstance() and then init() with an
 * AppActivity must run before any of them.
 */
public class WingLogin {
    /**
     * Created lazily by getInstance; the static methods and the anonymous callbacks read instance
     * state through this field rather than through this.
     */
    private static WingLogin mInstance = null;
    /**
     * When true, a success in mLoginCallback ends with exit(), so the activity closes right after
     * the SuccessLogin event is sent.
     */
    private boolean mAutoFinish = false;
    private boolean mInitFinish = false;
    /**
     * Result the activity reports in exit(). It stays RESULT_CANCELED unless mLoginCallback has
     * seen a successful login, which sets it to RESULT_OK.
     */
    private int mResultCode = Activity.RESULT_CANCELED;
    /**
     * Activity stored by init; every cast to AppActivity below throws ClassCastException if a
     * different Context was passed.
     */
    private Context mContext = null;

    public void init(Context context)
    {
        mContext = context;
    }

    public static WingLogin getInstance()
    {
        // The first call creates the instance, and later calls return that same object.
        if (null == mInstance) {
            mInstance = new WingLogin();
        }
        return mInstance;
    }

    /**
     * Signs out of the SDK first, then tells the game with SuccessLogout; no check is made that
     * anyone was logged in.
     */
    public static void logout(){
        WAUserProxy.logout();

        JSONObject json_root = new JSONObject();
        Global.jsonSetString(json_root, "eventName", "SuccessLogout");
        CallGame.getInstance().immediatelySend(json_root);
    }

    public void finish() {
        ((AppActivity)mInstance.mContext).finish();
    }

    /**
     * The result code is set before finish() so the calling activity receives it; the Intent
     * carries no extras.
     */
    public void exit() {
        ((AppActivity)mInstance.mContext).setResult(mInstance.mResultCode, new Intent());
        finish();
    }
    
    /**
     * Each provider login passes a fixed platform string to WAUserProxy.login with the shared
     * mLoginCallback and null extra data; the outcome reaches the game only through that callback.
     */
    public static void ghgLogin(){
        WAUserProxy.login((AppActivity)mInstance.mContext, "GHG_INTEGRATION", mInstance.mLoginCallback, null);
    }


    public static void googleLogin(){
        WAUserProxy.login((AppActivity)mInstance.mContext, "GOOGLE", mInstance.mLoginCallback, null);
    }

    public static void fbLogin(){
        WAUserProxy.login((AppActivity)mInstance.mContext, "FACEBOOK", mInstance.mLoginCallback, null);
    }

    public static void vkLogin(){
        WAUserProxy.login((AppActivity)mInstance.mContext, "VK", mInstance.mLoginCallback, null);
    }

    public static void wingaLogin(){
        WAUserProxy.login((AppActivity)mInstance.mContext, "WINGA", mInstance.mLoginCallback, null);
    }

    public static void anonymousLogin(){
        WAUserProxy.login((AppActivity)mInstance.mContext, "GUEST", mInstance.mLoginCallback, null);
    }

    public static void deleteAccount(){
        // Opens the SDK's deletion screen. Only a success reaches the game: it logs out of the SDK
        // and then sends DeleteAccount, while error and cancel are just logged.
        WAUserProxy.requestDeleteAccountUI((AppActivity)mInstance.mContext, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult waResult) {
                Log.d("", "申请账号删除成功!\nCP需要退出sdk，然后再退出游戏到登录页");
                WAUserProxy.logout();
                
                JSONObject json_root = new JSONObject();
                Global.jsonSetString(json_root, "eventName", "DeleteAccount");
                CallGame.getInstance().immediatelySend(json_root);
            }

            @Override
            public void onError(int code, String message, WAResult waResult, Throwable throwable) {
                Log.d("deleteAccount","onError");
            }

            @Override
            public void onCancel() {
                Log.d("deleteAccount","onCancel");
            }
        });
    }

    //appself login
    public static void appLogin(String puserId,String accessToken){
        // Builds the extra data for the "APPSELF" platform: appSelfLogin set to true plus the
        // caller's puserId and accessToken. It is passed to login as a JSON string in the slot the
        // provider logins leave null.
        JSONObject appSelfData = new JSONObject();
        Global.jsonSetBool(appSelfData, "appSelfLogin", true);
        Global.jsonSetString(appSelfData, "puserId", puserId);
        Global.jsonSetString(appSelfData, "accessToken", accessToken);

        WAUserProxy.login((AppActivity) mInstance.mContext, "APPSELF", mInstance.mLoginCallback, appSelfData.toString());
    }



    //Android account management callback
    public static void openAccountManager(){
        // The account manager callback forwards changes with send(), whereas the login and logout
        // events in this class use immediatelySend().
        WAUserProxy.openAccountManager((AppActivity)mInstance.mContext, new WAAccountCallback() {


            // login account is changed
            @Override
            public void onLoginAccountChanged(WALoginResult result) {
                // Only the event name is sent; the new account's details in result are not
                // forwarded.
                JSONObject json_root = new JSONObject();
                Global.jsonSetString(json_root, "eventName", "LoginAccountChanged");

                CallGame.getInstance().send(json_root);
            }

            // bind account is changed
            @Override
            public void onBoundAccountChanged(boolean isBound, WABindResult result) {
                Log.i("onBoundAccountChanged","onBoundAccountChanged 回调："
                        + (isBound ? "账号绑定" : "账号解绑") + "\n"
                        + "code: " + result.getCode() + "\n"
                        + "message: " + result.getMessage() + "\n"
                        + "platform: " + result.getPlatform()+ "\n"
                        + "platformUserId: " + result.getPlatformUserId()+ "\n"
                        + "email: " + result.getEmail()+ "\n"
                        + "mobile: " + result.getMobile());

                // Only a bind with code 200 goes on to request the invite-install reward for the
                // bound platform. Unbinding or any other code sends nothing to the game. The
                // BindAccount* event the game then gets reflects the reward request's outcome, not
                // the bind itself.
                if (isBound) {
                    if (200==result.getCode()) {
                        WASocialProxy.inviteInstallReward((AppActivity) WingLogin.mInstance.mContext, result.getPlatform(), new WACallback<WAResult>() {
                            @Override
                            public void onSuccess(int code, String message, WAResult waResult) {
                                Log.i("WA_INTERFACE_4.3.0","AccountManager invite install reward send succeed");

                                JSONObject json=new JSONObject();
                                Global.jsonSet(json,"eventName","BindAccountSuccess");
                                CallGame.getInstance().send(json);

                                Log.i("onBoundAccountChanged","onSuccess : " + message );
                            }

                            @Override
                            public void onCancel() {
                                Log.i("WA_INTERFACE_4.3.0","AccountManager invite install reward send canceled");

                                JSONObject json=new JSONObject();
                                Global.jsonSet(json,"eventName","BindAccountCancel");
                                CallGame.getInstance().send(json);

                                Log.i("onBoundAccountChanged","onCancel");
                            }

                            @Override
                            public void onError(int code, String message, WAResult waResult, Throwable throwable) {
                                Log.i("WA_INTERFACE_4.3.0","AccountManager result.getPlatform() + \" invite install reward send error");

                                JSONObject json=new JSONObject();
                                Global.jsonSet(json,"eventName","BindAccountError");
                                CallGame.getInstance().send(json);

                                Log.i("onBoundAccountChanged","onError" );
                            }
                        });
                    }
                }
            }

            // real name authentication callback
            @Override
            public void onRealNameAuthChanged(WAResult result) {
                // Real-name authentication changes are reported as AuthChanged without any data
                // from result.
                Log.i("WA_INTERFACE_4.3.0","AccountManager onRealNameAuthChanged");

                JSONObject json=new JSONObject();
                Global.jsonSet(json,"eventName","AuthChanged");
                CallGame.getInstance().send(json);

                Log.i("onRealNameAuthChanged","onRealNameAuthChanged");
            }
        });
    }

    public void startWingLoginUi()
    {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread; the Runnable later runs on that same thread.
        Handler handler = new Handler();
        Runnable runnable = () -> {
            WAUserProxy.loginUI((AppActivity)mInstance.mContext, true, new WACallback<WALoginResult>() {
                @Override
                public void onSuccess(int code, String msg, WALoginResult results) {
                    // A success without a result object sends no event, so the game gets neither
                    // SuccessLogin nor an error.
                    if (results == null) {
                        return;
                    }

                    JSONObject json_root = new JSONObject();
                    Global.jsonSetString(json_root, "eventName", "SuccessLogin");

                    Global.jsonSetString(json_root, "userid", results.getUserId());
                    Global.jsonSetString(json_root, "token", results.getToken());
                    Global.jsonSetString(json_root, "platform", results.getPlatform());
                    // Booleans go to the game as strings, for example a first login gives
                    // isFirstLogin "1" and later logins "0".
                    Global.jsonSetString(json_root, "isFirstLogin", results.isFirstLogin() == true ? "1" : "0");
                    Global.jsonSetString(json_root, "isBindMobile", results.isBindMobile() ? "1" : "0");
                    Global.jsonSetString(json_root, "isBindUser", results.isBindUser() ? "1" : "0");
                    CallGame.getInstance().immediatelySend(json_root);

                }

                @Override
                public void onError(int code, String msg, WALoginResult results, Throwable error) {
                    JSONObject json_root = new JSONObject();
                    Global.jsonSetString(json_root, "eventName", "ErrorLogin");
                    CallGame.getInstance().immediatelySend(json_root);
                }

                @Override
                public void onCancel() {
                    JSONObject json_root = new JSONObject();
                    Global.jsonSetString(json_root, "eventName", "CancelLogin");
                    CallGame.getInstance().immediatelySend(json_root);
                }
            });
        };
        // Shows the login UI 500 ms after the call instead of at once.
        handler.postDelayed(runnable, 500);
    }

    /**
     * Shared by every WAUserProxy.login call in this class. Unlike the startWingLoginUi callback,
     * it updates mResultCode and may close the activity.
     */
    private WACallback<WALoginResult> mLoginCallback = new WACallback<WALoginResult>() {
        @Override
        public void onSuccess(int code, String msg, WALoginResult results) {
            // Used only in the log line below.
            String codeMessage = "code:" + code + "\nmessage:" + msg;
            if (results == null) {
                return;
            }

            Log.d("WACallback onSuccess ", "Login success->" + codeMessage + "\nplatform:" + results.getPlatform() + "\nuserId:" + results.getUserId() +
                    "\nplatformUserId:" + results.getPlatformUserId() +
                    "\nisBindMobile: " + results.isBindMobile() +
                    "\nisBindAccount: " + results.getIsBindAccount() +
                    "\nisGuestAccount: " + results.getIsGuestAccount() +
                    "\nisFistLogin: " + results.isFirstLogin());

            // Set before the event is sent and before exit(), so exit() reports RESULT_OK to the
            // activity.
            mResultCode = Activity.RESULT_OK;
            
            JSONObject json_root = new JSONObject();
            Global.jsonSetString(json_root, "eventName", "SuccessLogin");

            Global.jsonSetString(json_root, "userid", results.getUserId());
            Global.jsonSetString(json_root, "token", results.getToken());
            Global.jsonSetString(json_root, "platform", results.getPlatform());
            Global.jsonSetString(json_root, "isFirstLogin", results.isFirstLogin() == true ? "1" : "0");
            Global.jsonSetString(json_root, "isBindMobile", results.isBindMobile() ? "1" : "0");
            Global.jsonSetString(json_root, "isBindUser", results.isBindUser() ? "1" : "0");
           
            CallGame.getInstance().immediatelySend(json_root);

            if (mInstance.mAutoFinish) {
                mInstance.exit();
            }
        }

        @Override
        public void onError(int code, String msg, WALoginResult results, Throwable error) {
            if (code == 4084) {
                String userId = results.getUserId();
                String deleteDate = results.getDeleteDate();
            }
            // Every error sends ErrorLogin with no code or message, so the game cannot tell
            // failures apart.
            Log.d("WACallback onError " ,msg);
            JSONObject json_root = new JSONObject();
            Global.jsonSetString(json_root, "eventName", "ErrorLogin");
            CallGame.getInstance().immediatelySend(json_root);
        }

        @Override
        public void onCancel() {
            // Cancel leaves mResultCode unchanged, so a later exit() still reports the previous
            // value.
            JSONObject json_root = new JSONObject();
            Global.jsonSetString(json_root, "eventName", "CancelLogin");
            CallGame.getInstance().immediatelySend(json_root);
        }
    };

}
