/*
 * Provides a static front end for the SDK that looks up named components through
 * WAComponentFactory by module ("CORE" or "CMP") and forwards each call to them, falling back to a
 * default result or doing nothing when the factory returns null. initialize must run first: it
 * sets up activity lifecycle tracking, network state and local properties, then asks the "WINGA"
 * CORE component to load parameters asynchronously. Only after that load succeeds are all CORE
 * components listed in the properties initialized, followed by the CMP component and the install
 * campaign report. Failed loads are retried on the main thread, counted in the shared
 * mRetryInitTimes field, and the remaining methods forward user and client data to the
 * WASdkProperties singleton.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.cmp.WAICmp;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;

public final class WACoreProxy {

    /**
     * Counts failed parameter loads for the current initialize run; it is reset to 0 on every
     * initialize call, so a second call made while retries are pending restarts the count they
     * share.
     */
    private static int mRetryInitTimes = 0;

    /**
     * 底层SDK初始化
     *
     * @param activity
     */
    private static void coreInitialize(Activity activity){
        // Component names come from the keys of the "CORE" module map in WASdkProperties, so that
        // object must already be initialized, which initialize does before this method can run.
        for(String componentName: WASdkProperties.getInstance().getComponentsByModule("CORE").keySet()){
            //创建SDK组件实例
            WAICore core = (WAICore) WAComponentFactory.createComponent(
                    componentName,
                    "CORE"
            );
            //组件初始化
            if(core != null) core.initialize(activity);
        }
    }

    /**
     * Only the component named "WINGA" is looked up for the CMP module, so unlike coreInitialize
     * this starts at most one component.
     */
    private static void cmpInitialize(Activity activity){
        //创建SDK组件实例
        WAICmp cmp = (WAICmp) WAComponentFactory.createComponent(
                "WINGA",
                "CMP"
        );
        //组件初始化
        if(cmp != null) cmp.initialize(activity);
    }

    /**
     * 销毁SDK
     *
     * @param context
     */
    public static void destroy(Context context) {
        // Walks the same "CORE" component list as coreInitialize and destroys each one the factory
        // can supply; names it returns null for are skipped.
        for(String componentName: WASdkProperties.getInstance().getComponentsByModule("CORE").keySet()){
            //创建SDK组件实例
            WAICore core = (WAICore) WAComponentFactory.createComponent(
                    componentName,
                    "CORE"
            );
            //组件销毁
            if(core != null) core.destroy(context);
        }
    }

    public static void exitGame(final Activity activity, String platform, final WACallback<WAResult> callback){
        //创建SDK组件实例
        WAICore core = (WAICore) WAComponentFactory.createComponent(
                platform,
                "CORE"
        );
        // If no CORE component exists for platform, exit is reported as successful so the caller
        // is not left waiting.
        if(core == null){
            if(callback != null) callback.onSuccess(200, "exit success", null);
            return;
        }
        //退出游戏
        core.exitGame(activity, callback);
    }

    /**
     * 获取游戏内的client_id
     *
     * @param context
     * @return
     */
    public static String getClientId(Context context) {
        //创建SDK组件实例
        WAICore core = (WAICore) WAComponentFactory.createComponent(
                "WINGA",
                "CORE"
        );
        // Unlike the broadcast methods, client id, privacy time and privacy URL are read only from
        // the "WINGA" CORE component.
        if(core != null){
            return core.getClientId(context);
        }
        // An empty string rather than null is returned when no "WINGA" CORE component exists; the
        // two privacy getters below behave the same way.
        return "";
    }

    /**
     * 获取隐私更新时间
     *
     * @param context
     * @return
     */
    public static String getPrivacyUpdateTime(Context context) {
        //创建SDK组件实例
        WAICore core = (WAICore) WAComponentFactory.createComponent(
                "WINGA",
                "CORE"
        );
        if(core != null){
            return core.getPrivacyUpdateTime(context);
        }
        return "";
    }

    /**
     * 获取隐私地址
     *
     * @param context
     * @return
     */
    public static String getPrivacyUrl(Context context){
        //创建SDK组件实例
        WAICore core = (WAICore) WAComponentFactory.createComponent(
                "WINGA",
                "CORE"
        );
        if(core != null){
            return core.getPrivacyUrl(context);
        }
        return "";
    }

    /**
     * SDK初始化
     *
     * @param activity
     * @param callback
     */
    public static void initialize(final Activity activity, final WACallback<Void> callback) {
        mRetryInitTimes = 0;
        // The application context is used for network, properties and parameter loading, while the
        // Activity itself is kept for component initialization after the load succeeds.
        final Context context = activity.getApplicationContext();
        //注册Activity生命周期回调
        WAActivityLifecycleUtil.getInstance().init(activity);
        //初始化网络状态管理
        WANetworkManager.getInstance().initialize(context);
        //初始化本地参数
        WASdkProperties.getInstance().initialize(context);
        // The factory is only called after WASdkProperties.initialize above has run.
        final WAICore waCore = (WAICore) WAComponentFactory.createComponent(
                "WINGA",
                "CORE"
        );
        if(waCore == null){
            // A missing "WINGA" CORE component ends initialization at once with code -102, and no
            // retry is attempted.
            if(callback != null) callback.onError(-102, "initialize sdk fail, you need integrate WA Sdk first.", null, null);
            return;
        }
        // This single callback object also handles every retry, because onError passes itself back
        // into loadParameterAsync.
        waCore.loadParameterAsync(context, new WACallback<Void>() {

            @Override
            public void onCancel() {
                if(callback != null) callback.onCancel();
            }

            @Override
            public void onSuccess(int code, String message, Void result) {
                //核心模块初始化
                coreInitialize(activity);
                //初始化第三方库CMP
                cmpInitialize(activity);
                //上报安装来源
                reportInstallCampaign(context);
                if(callback != null) callback.onSuccess(200, "Success", null);
            }

            @Override
            public void onError(int code, String message, Void result, Throwable t) {
                // The counter rises before the check, so errors 1 to 5 each schedule another
                // attempt and the sixth error (count 6 > 5) is reported, giving six loads in all:
                // the first plus five retries.
                mRetryInitTimes++;
                if(mRetryInitTimes > 5){
                    LogUtil.e("WA_INTERFACE_4.3.0", "initialize sdk fail, please check network.");
                    // Only the final error reaches the caller; the earlier ones are just logged as
                    // warnings.
                    if(callback != null) callback.onError(code, message, null, null);
                }else{
                    LogUtil.w("WA_INTERFACE_4.3.0", "initialize sdk fail, retry times:" + mRetryInitTimes + ", error:" + code + ", " + message);
                    //延迟1秒后使用同一回调重新加载参数
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Inside the lambda, this still refers to the anonymous WACallback, so the
                    // retry keeps the same caller callback and shared counter; it runs on the main
                    // looper after 1000 ms.
                    handler.postDelayed(() -> waCore.loadParameterAsync(context, this), 1000L);
                }
            }
        });
    }

    private static void reportInstallCampaign(final Context context) {
        WAICore waCore = (WAICore) WAComponentFactory.createComponent(
                "WINGA",
                "CORE"
        );
        // With no "WINGA" CORE component the report is skipped, and initialize still goes on to
        // report success.
        if(waCore == null) return;
        waCore.reportInstallCampaign(context);
    }

    /**
     * 设置SDK调试模式
     *
     * @param isDebug
     */
    public static void setDebugMode(boolean isDebug) {
        // The flag is stored in WASdkProperties first, then pushed to every CORE component the
        // factory can create.
        WASdkProperties.getInstance().setDebugMode(isDebug);
        for(String componentName: WASdkProperties.getInstance().getComponentsByModule("CORE").keySet()){
            //创建SDK组件实例
            WAICore core = (WAICore) WAComponentFactory.createComponent(
                    componentName,
                    "CORE"
            );
            if(core != null) core.setDebugMode(isDebug);
        }
    }

    /**
     * 显示隐私链接
     *
     * @param context
     * @param callback
     */
    public static void showOpenUrl(final Context context, final WACallback<WAResult> callback){
        // Showing the URL is handled only by the "WINGA" CORE component, as is showPrivacyUI
        // below.
        WAICore waCore = (WAICore) WAComponentFactory.createComponent(
                "WINGA",
                "CORE"
        );
        if(waCore == null) return;
        waCore.showOpenUrl(context, callback);
    }

    /**
     * 显示隐私弹框
     *
     * @param context
     * @param callback
     */
    public static void showPrivacyUI(final Context context, final WACallback<WAResult> callback){
        WAICore waCore = (WAICore) WAComponentFactory.createComponent(
                "WINGA",
                "CORE"
        );
        if(waCore == null) return;
        waCore.showPrivacyUI(context, callback);
    }

    //===========================================SdkProperties start==================================================

    /**
     * 清空client_id
     *
     * @param context
     */
    public static void clearClientId(Context context) {
        // From here on each method only forwards to WASdkProperties, and no component is created.
        WASdkProperties.getInstance().clearClientId(context);
    }

    /**
     * 获取游戏用户标识
     *
     * @return String
     */
    public static String getUserFlag() {
        return WASdkProperties.getInstance().getUserFlag();
    }

    /**
     * 设置client_id
     *
     * @param clientId
     */
    public static void setClientId(String clientId) {
        WASdkProperties.getInstance().setClientId(clientId);
    }

    /**
     * 设置游戏用户ID
     * @param userId
     */
    public static void setGameUserId(String userId) {
        // The game user id is stored through setGameUserId, which is a separate call from
        // setUserId below.
        WASdkProperties.getInstance().setGameUserId(userId);
    }

    /**
     * 设置用户等级
     * @param level
     */
    public static void setLevel(int level) {
        WASdkProperties.getInstance().setLevel(level);
    }

    /**
     * 设置游戏用户昵称
     * @param nickname
     */
    public static void setNickname(String nickname) {
        // The nickname is stored through setGameUserNickname, so it sits with the other game-user
        // fields.
        WASdkProperties.getInstance().setGameUserNickname(nickname);
    }

    /**
     * 设置SDK类型
     * @param sdkType
     */
    public static void setSDKType(int sdkType) {
        WASdkProperties.getInstance().setSDKType(sdkType);
    }

    /**
     * 设置区ID
     * @param serverId
     */
    public static void setServerId(String serverId) {
        WASdkProperties.getInstance().setServerId(serverId);
    }

    /**
     * 设置游戏用户标识
     *
     * @param userFlag
     */
    public static void setUserFlag(String userFlag) {
        WASdkProperties.getInstance().setUserFlag(userFlag);
    }

    /**
     * 设置用户ID
     *
     * @param userId
     */
    public static void setUserId(String userId) {
        WASdkProperties.getInstance().setUserId(userId);
    }

    //===========================================SdkProperties end==================================================

}
