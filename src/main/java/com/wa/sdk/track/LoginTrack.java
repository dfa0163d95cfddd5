/*
 * Forwards game login-flow tracking events (login window opened or shown, login way offered or
 * chosen, third-party and account login results, privacy page opened) to a login-tracking delegate
 * obtained lazily from the component factory. LoginTrack itself is a lazily created singleton.
 * Each event method fetches the delegate through getWALoginTrack and passes its arguments on
 * unchanged. When no tracking component is available, the method does nothing. After the first
 * successful lookup the delegate is kept in a static field, so later calls skip the factory.
 */
package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.core.WAComponentFactory;

/**
 * Description : Game login related interface
 * Notes: GHW->Game Home Window， Game Home Window.
 * 游戏首页登录、登录窗口相关
 * 登录流程：
 * 加载游戏首页->显示登录窗口->登录->取得账号基本信息
 */
public class LoginTrack {
    /**
     * Singleton instance; volatile so the double-checked locking in getInstance hands other
     * threads a fully constructed object.
     */
    private static volatile LoginTrack loginTrack;
    /**
     * Cached delegate shared by all callers; it stays null until a lookup succeeds, so each call
     * retries the factory until then.
     */
    private static volatile WAILoginTrack waLoginTrackInstance;

    /**
     * Private so instances come only from getInstance.
     */
    private LoginTrack() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static LoginTrack getInstance() {
        if (loginTrack == null) {
            synchronized (LoginTrack.class) {
                if (loginTrack == null) {
                    loginTrack = new LoginTrack();
                }
            }
        }
        return loginTrack;
    }

    /**
     * Returns the cached delegate, or asks the factory for the component under the given keys and
     * takes its login-track instance; returns null when the factory yields nothing, and caches
     * nothing if getLoginTrackInstance returns null.
     */
    private WAILoginTrack getWALoginTrack() {
        if (waLoginTrackInstance == null) {
            WAITrack waiTrack = (WAITrack) WAComponentFactory.createComponent("WINGA", "TRA");
            if (waiTrack == null) {
                return null;
            }
            waLoginTrackInstance = waiTrack.getLoginTrackInstance();
        }
        return waLoginTrackInstance;
    }

    /**
     * 游戏打开登录窗口
     * 当游戏的登录窗口弹出时，记录是在哪种登录方式弹出的
     *
     * @param context
     * @param argLoginType 登录方式
     */
    public void ghwCallLoginUI(Context context, int argLoginType) {
        // This null check, repeated in every event method below, turns the call into a silent
        // no-op when tracking is unavailable.
        WAILoginTrack waiLoginTrack = getWALoginTrack();
        if (waiLoginTrack != null) {
            waiLoginTrack.ghwCallLoginUI(context, argLoginType);
        }
    }

    /**
     * 游戏提供的登录方式
     *
     * @param context
     */
    public void ghwInitiatedLoginWay(Context context) {
        WAILoginTrack waiLoginTrack = getWALoginTrack();
        if (waiLoginTrack != null) {
            waiLoginTrack.ghwInitiatedLoginWay(context);
        }
    }

    /**
     * 游戏提供的第三方登录方式
     *
     * @param context
     * @param argLoginName 登录平台
     */
    public void ghwInitiatedPlatformLogin(Context context, String argLoginName) {
        WAILoginTrack waiLoginTrack = getWALoginTrack();
        if (waiLoginTrack != null) {
            waiLoginTrack.ghwInitiatedPlatformLogin(context, argLoginName);
        }
    }

    /**
     * 游戏登录方式事件
     *
     * @param context
     * @param argLoginType 登录方式
     */
    public void ghwPostLoginWay(Context context, String argLoginType) {
        WAILoginTrack waiLoginTrack = getWALoginTrack();
        if (waiLoginTrack != null) {
            waiLoginTrack.ghwPostLoginWay(context, argLoginType);
        }
    }

    /**
     * 游戏提供第三方登录完成事件
     *
     * @param context
     * @param argLoginType 登录方式
     * @param isSuccess    登录是否成功
     */
    public void ghwPostThirdPartyLogin(Context context, String argLoginType, String isSuccess) {
        // Three-argument form; the success flag is passed as a string, not a boolean.
        WAILoginTrack waiLoginTrack = getWALoginTrack();
        if (waiLoginTrack != null) {
            waiLoginTrack.ghwPostThirdPartyLogin(context, argLoginType, isSuccess);
        }
    }

    /**
     * 游戏提供预览登录成功事件
     *
     * @param context
     * @param argUserId 账号id
     */
    public void ghwPostWingLogin(Context context, String argUserId) {
        WAILoginTrack waiLoginTrack = getWALoginTrack();
        if (waiLoginTrack != null) {
            waiLoginTrack.ghwPostWingLogin(context, argUserId);
        }
    }

    /**
     * 游戏打开隐私协议页面事件
     *
     * @param context
     * @param argIsAgreementWindow 隐私协议打开方式
     */
    public void ghwPrivacyClick(Context context, int argIsAgreementWindow) {
        WAILoginTrack waiLoginTrack = getWALoginTrack();
        if (waiLoginTrack != null) {
            waiLoginTrack.ghwPrivacyClick(context, argIsAgreementWindow);
        }
    }

    /**
     * 登录窗口显示事件
     *
     * @param context
     * @param argIsShowPrivacy 登录窗口显示时，是否显示隐私协议窗口
     * @param argLoginType     登录方式
     */
    public void ghwShowLoginWindow(Context context, boolean argIsShowPrivacy, int argLoginType) {
        // Both the privacy-window flag and the login type reach the delegate in a single call.
        WAILoginTrack waiLoginTrack = getWALoginTrack();
        if (waiLoginTrack != null) {
            waiLoginTrack.ghwShowLoginWindow(context, argIsShowPrivacy, argLoginType);
        }
    }

    /**
     * 登录窗口登录完成事件
     *
     * @param context
     */
    public void ghwShowLoginWindowSuccess(Context context) {
        WAILoginTrack waiLoginTrack = getWALoginTrack();
        if (waiLoginTrack != null) {
            waiLoginTrack.ghwShowLoginWindowSuccess(context);
        }
    }

    /**
     * 游戏提供第三方登录完成事件（带附加参数）
     *
     * @param context
     * @param argLoginType 登录方式
     * @param isSuccess    登录是否成功
     * @param extra        附加参数
     */
    public void ghwPostThirdPartyLogin(Context context, String argLoginType, String isSuccess, String extra) {
        // Overload of the three-argument form that also passes an extra string to the delegate's
        // four-argument method.
        WAILoginTrack waiLoginTrack = getWALoginTrack();
        if (waiLoginTrack != null) {
            waiLoginTrack.ghwPostThirdPartyLogin(context, argLoginType, isSuccess, extra);
        }
    }
}
