package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.MainThreadDispatcher;


/**
 * Static entry point of the user module. Each call resolves the "USR" component of a platform
 * (GUEST, WINGA and APPSELF share the WINGA one) from WAComponentFactory and runs the calls that
 * may show UI on the main thread.
 */
public final class WAUserProxy {

    /** The application whose USR components are initialised. */
    private static Context mContext;

    private WAUserProxy() {
    }

    /**
     * The USR component of the platform; null when none is configured. The first call after the
     * SDK has been initialised for an application initialises every USR component.
     */
    private static WAIUser getUser(String platform) {
        synchronized (WAUserProxy.class) {
            Context context = WASdkProperties.getInstance().getApplicationContext();
            if (context != null && context != mContext) {
                mContext = context;
                for (String name : WASdkProperties.getInstance().getComponentsByModule("USR").keySet()) {
                    WAIUser user = (WAIUser) WAComponentFactory.createComponent(name, "USR");
                    if (user != null) user.initialize(context);
                }
            }
        }
        return (WAIUser) WAComponentFactory.createComponent(platform, "USR");
    }

    /**
     * 登录
     *
     * @param activity
     * @param platform 登录平台，如 GUEST、WINGA、APPSELF、GOOGLE、FACEBOOK、VK
     * @param callback
     * @param extInfo  额外数据，APPSELF 为 {"appSelfLogin":true,"puserId":…,"accessToken":…}
     */
    public static void login(final Activity activity, final String platform, final WACallback<WALoginResult> callback, final String extInfo) {
        final WAIUser user = getUser(platform);
        if (user == null) {
            if (callback != null) callback.onError(-102, "login platform not supported: " + platform, null, null);
            return;
        }
        MainThreadDispatcher.getInstance().post(() -> {
            // The WINGA component serves GUEST and APPSELF through loginWA, which carries the
            // platform; every other platform logs in through its own component.
            if (WASdkProperties.getInstance().isWaLoginPlatform(platform) && !"WINGA".equals(platform)) {
                user.loginWA(platform, extInfo, "0", callback, null);
            } else if (WASdkProperties.getInstance().isWebLoginPlatform(platform)) {
                // the WEB_LOGIN component serves several platforms: it gets the platform as its loginWay
                user.login(activity, false, callback, platform);
            } else {
                user.login(activity, false, callback, extInfo);
            }
        });
    }

    public static void loginUI(final Activity activity, final boolean isWindowChange, final WACallback<WALoginResult> callback) {
        final WAIUser user = getUser("WINGA");
        if (user != null) MainThreadDispatcher.getInstance().post(() -> user.loginUI(activity, isWindowChange, callback));
    }

    /**
     * 登出：每个用户组件（WINGA 与第三方平台）都清除自己的登录状态
     */
    public static void logout() {
        for (String platform : WASdkProperties.getInstance().getComponentsByModule("USR").keySet()) {
            WAIUser user = getUser(platform);
            if (user != null) user.logout();
        }
    }

    /**
     * 清除最后一次登录的账号信息
     */
    public static void clearLoginCache() {
        WAIUser user = getUser("WINGA");
        if (user != null) user.clearLoginCache();
    }

    public static void openAccountManager(final Activity activity, final WAAccountCallback callback) {
        final WAIUser user = getUser("WINGA");
        if (user != null) MainThreadDispatcher.getInstance().post(() -> user.openAccountManager(activity, callback));
    }

    /**
     * 查询当前账号绑定的账号
     */
    public static void queryBoundAccount(final WACallback<WAAccountResult> callback) {
        WAIUser user = getUser("WINGA");
        if (user != null) user.queryBoundAccount(false, callback);
    }

    public static void requestDeleteAccountUI(final Activity activity, final WACallback<WAResult> callback) {
        final WAIUser user = getUser("WINGA");
        if (user != null) MainThreadDispatcher.getInstance().post(() -> user.requestDeleteAccountUI(activity, callback));
    }

    /**
     * 是否可以进行身份认证（删除账号前）
     */
    public static boolean canCheckIdentity() {
        WAIUser user = getUser("WINGA");
        return user != null && user.canCheckIdentity();
    }

    /**
     * 请求公告展示（用户组件的 getUserCenterNoticeData）
     */
    public static void getUserCenterNotice(final Activity activity, final WACallback<WAShortUrlResult> callback) {
        final WAIUser user = getUser("WINGA");
        if (user != null) MainThreadDispatcher.getInstance().post(() -> user.getUserCenterNoticeData(activity, callback));
    }

    public static void showUserCenterNoticeUI(final Activity activity, final WACallback<WAShortUrlResult> callback) {
        final WAIUser user = getUser("WINGA");
        if (user != null) MainThreadDispatcher.getInstance().post(() -> user.showUserCenterNoticeUI(activity, callback));
    }

    /**
     * Hands an activity result to every user component; true when one of them handled it.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (String platform : WASdkProperties.getInstance().getComponentsByModule("USR").keySet()) {
            WAIUser user = getUser(platform);
            if (user != null) handled |= user.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    /**
     * 请求游戏好评：显示好评弹窗（在线开关打开时），结果由回调告知
     */
    public static void openGameReview(final Activity activity, final WAGameReviewCallback callback) {
        final WAIUser user = getUser("WINGA");
        if (user == null) {
            callback.onError(-102, "game review not supported by sdk");
            return;
        }
        MainThreadDispatcher.getInstance().post(() -> user.openGameReview(activity, callback));
    }

    /**
     * 打开应用商店的应用内评价
     */
    public static void openReview(final Activity activity, final WACallback<Boolean> callback) {
        final WAIUser user = getUser("WINGA");
        if (user == null) {
            callback.onError(-102, "review not supported by sdk", null, null);
            return;
        }
        MainThreadDispatcher.getInstance().post(() -> user.openReview(activity, callback));
    }
}
