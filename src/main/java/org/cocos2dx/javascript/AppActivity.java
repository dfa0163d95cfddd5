/*
 * Hosts the Cocos2d-x game. In onCreate it initializes the game bridges and the WA SDK in a fixed
 * order. Each lifecycle, result and permission callback is then forwarded to WACommonProxy, and
 * some also to CallGame or WAUserProxy, so the SDK sees the activity's events. Static methods give
 * the game's scripts entry points for boot-up and the login window.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.user.WAUserProxy;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().init(this);
        CallGame.getInstance().init(this);
        Global.getInstance().init(this);
        WingEvent.getInstance().init(this);
        WingLogin.getInstance().init(this);
        WingPay.getInstance().init(this);
        // Debug mode follows the APK's debuggable flag: a debuggable build turns it on, a release
        // build turns it off. It is set before initialize runs.
        WACoreProxy.setDebugMode((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        try {
            // The outcome of initialize is only logged. The activity continues its setup whether
            // initialize succeeds, fails or is cancelled.
            WACoreProxy.initialize(this, new WACallback<Void>() {
                @Override
                public void onSuccess(int code, String message, Void result) {
                    Log.i("AppActivity", "SDK initialized");
                }

                @Override
                public void onError(int code, String message, Void result, Throwable throwable) {
                    Log.e("AppActivity", "SDK initialize failed: " + code + " " + message);
                }

                @Override
                public void onCancel() {
                    Log.w("AppActivity", "SDK initialize cancelled");
                }
            });
        } catch (IllegalStateException e) {
            Log.e("AppActivity", "SDK initialize failed: " + e.getMessage());
        }
        // after initialize has read the component config: the bridges' init reaches the components
        WingAiHelp.getInstance().init(this);
        WingGameReview.getInstance().init(this);
        // WingPay is already given the activity through init above. This second call comes after
        // SDK initialize.
        WingPay.getInstance().initialize();
        // Only WACommonProxy receives the saved instance state.
        WACommonProxy.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WACommonProxy.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WACommonProxy.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WACommonProxy.onResume(this);
        CallGame.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WACommonProxy.onPause(this);
        CallGame.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        WACommonProxy.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The proxies are told after super.onDestroy, and WACoreProxy.destroy runs last.
        WACommonProxy.onDestroy(this);
        WACoreProxy.destroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WACommonProxy.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to both proxies. A request started on this activity by a user component, such
        // as web login, reaches that component only through WAUserProxy.
        WACommonProxy.onActivityResult(this, requestCode, resultCode, data);
        WAUserProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WACommonProxy.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /** Called by the game once its scripts are ready for messages. */
    public static void bootUp() {
        // Static, so the game can call it with no activity reference. It acts through the CallGame
        // singleton.
        CallGame.getInstance().bootUp();
    }

    /** Opens the SDK's login window (the game's own login button). */
    public static void startWingLoginUi() {
        // Relies on WingLogin having been initialized in onCreate.
        WingLogin.getInstance().startWingLoginUi();
    }
}
