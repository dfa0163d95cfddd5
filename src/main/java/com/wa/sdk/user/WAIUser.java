/*
 * Abstract base for a user and account service. It covers login with or without UI or via
 * third-party platform tokens, logout, binding and unbinding, account switching and deletion,
 * identity and real-name checks, account-center and notice pages, role data, and user observers.
 * Only initialize, login, logout() and onActivityResult are abstract. Every other method has a
 * default that does nothing or returns false, true or null, so a subclass overrides only the
 * features it supports. Operations report results through the callback passed in, and the default
 * bodies never invoke it.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.user.observer.WAUserObserver;

import java.util.List;
import java.util.Map;

/**
 * A caller waiting on a callback from an unoverridden method receives nothing.
 */
public abstract class WAIUser {

    /**
     * Must be implemented; it takes a Context rather than an Activity, so it cannot show UI
     * directly.
     */
    public abstract void initialize(Context context);

    /**
     * Default does nothing; a subclass overrides it to offer a login screen separate from login.
     */
    public void loginUI(Activity activity, boolean isWindowChange, WACallback<WALoginResult> callback) { }

    /**
     * Required login entry point; loginWay is an extra string forwarded by the caller alongside
     * the result callback.
     */
    public abstract void login(Activity activity, boolean isWindowChange, WACallback<WALoginResult> callback, String loginWay);

    public abstract void logout();

    /**
     * Activity-taking overload whose default does nothing; it does not delegate to logout().
     */
    public void logout(Activity activity) {}

    /**
     * 游戏弹窗切号
     * @param activity
     * @param callback
     */
    public void switchAccount(Activity activity, WACallback<WALoginResult> callback) {}

    /**
     * 查询已绑定的账号
     * @param isWindowChange
     * @param callback
     */
    public void queryBoundAccount(boolean isWindowChange, WACallback<WAAccountResult> callback) { }

    /**
     * Binding reports through WABindCallback, not the generic WACallback used by unBindAccount.
     */
    public void bindingAccount(Activity activity,String platform, String loginToken, WABindCallback callback) { }

    public void unBindAccount(String platform, String loginToken, WACallback<WAResult> callback) { }

    /**
     * Third Party Account Login
     * @param platform
     * @param accessToken
     * @param autoLogin
     * @param callback
     */
    public void loginWA(String platform, String accessToken, String autoLogin, WACallback<WALoginResult> callback, String loginWay) { }

    /**
     * Longer loginWA overload that also takes a callback result string and a hidden access token;
     * its default does nothing, like the other overloads.
     */
    public void loginWA(String platform, String accessToken, String autoLogin, String callbackResult, String accessTokenHidden, WACallback<WALoginResult> callback, String loginWay) { }

    /**
     * Same as the five-argument loginWA plus an isSkipSplash string; the overloads do not call one
     * another by default.
     */
    public void loginWA(String platform, String accessToken, String autoLogin, WACallback<WALoginResult> callback, String loginWay, String isSkipSplash) { }

    /**
     * 创建游戏小号
     * @param callback
     */
    public void createNewAccount(WACallback<WALoginResult> callback) { }

    /**
     * 清除最后一次登录的账号信息
     */
    public void clearLoginCache() { }

    /**
     * 设置角色数据
     */
    public void submitRoleData(Activity activity, Map<String, Object> map) { }

    /**
     * 设置会话失效监听
     * @param callback
     */
    public void setSessionInvalidListener(WACallback<WAResult> callback) { }

    /**
     * 请求游戏审核
     *
     * @param activity
     * @param callback
     */
    public void openGameReview(Activity activity, WAGameReviewCallback callback) { }

    /**
     * 打开用户协议
     *
     * @param activity
     * @param callback
     */
    public void openPrivacyAgreementWindow(Activity activity, WACallback<Boolean> callback) { }

    /**
     * 打开评价框
     *
     * @param activity
     * @param callback
     */
    public void openReview(Activity activity, WACallback<Boolean> callback) { }
    /**
     * 请求账号管理页
     *
     * @param activity
     * @param callback
     */
    public void openAccountManager(Activity activity, WAAccountCallback callback) { }

    /**
     * 返回是否能打开账号管理页
     * @return
     */
    public boolean canOpenAccountManager(){
        // Default reports the account manager as unavailable.
        return false;
    }

    /**
     * 请求国服账户管理页
     * @param activity
     * @param callback
     */
    public void openCNAccountManager(Activity activity,WAAccountCallback callback){}

    /**
     * 查询实名认证信息
     * @param activity
     * @param callback
     */
    public void queryUserCertificationInfo(Activity activity,WACallback<WACertificationInfo> callback){}
    /**
     * 检查是否实名认证
     * @param activity
     *
     */
    public boolean canOpenRealNameAuth(Activity activity){
        // Default is false.
        return false;
    }

    /**
     * 请求国服实名认证管理页
     * @param activity
     * @param callback
     */
    public void openRealNameAuthManager(Activity activity,WACallback<WACertificationInfo> callback){}

    /**
     * 请求公告展示
     * @param activity
     * @param callback
     */
    public void getUserCenterNoticeData(Activity activity, WACallback<WAShortUrlResult> callback) { }

    /**
     * 打开公告展示
     * @param activity
     * @param callback
     */
    public void showUserCenterNoticeUI(Activity activity, WACallback<WAShortUrlResult> callback) { }
    /**
     * 打开账号中心
     * @param activity
     * @param callback
     */
    public void openAccountCenter(Activity activity, WAAccountCallback callback) { }

    /**
     * 设置悬浮窗切换账号监听
     * @param activity
     * @param callback
     */
    public void setSuspendWindowChangeAccountListener(Activity activity, WACallback<WALoginResult> callback) { }

    /**
     * Unlike the other capability checks here, this default answers true.
     */
    public boolean isBoundPlatformAccount() {
        return true;
    }

    /**
     * 是否可以进行身份认证
     */
    public boolean canCheckIdentity(){
        // Default is false.
        return false;
    }

    /**
     * 身份认证
     * @param name
     * @param identityNumber
     * @param callback
     */
    public void identityCheck(String name,String identityNumber,WACallback<WAResult> callback){}

    /**已登录的账号 能否打开游戏切号
     * @return
     */
    public boolean canOpenAccountSwitch(){
        // Default is false.
        return false;
    }
    /**
     * 打开游戏切号管理
     */
    public void openAccountSwitchManager(Activity activity, WACallback<WALoginResult> callback){}

    /**
     * UI variant; its callback type is WAResult, while requestDeleteAccount reports a
     * WADeleteResult.
     */
    public void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) { }

    public void requestDeleteAccount(WACallback<WADeleteResult> callback){}

    /**
     * 取消删除账号
     */
    public void cancelRequestDeleteAccount(String id,WACallback<WAResult> callback){}

    /**
     * Default returns null, not an empty list, so callers of an unoverridden implementation must
     * handle null.
     */
    public List<WAUser> queryWAUserIdAndWait(String account, List<WAUser> userList){
        return null;
    }

    /**
     * Default ignores the Context and Intent.
     */
    public void entryLoginInit(Context context, Intent intent){}

    public void queryLoginUserAuthenticateState(Activity activity,WACallback<Integer> callback){}

    /**
     * Abstract, so every subclass must supply its own activity-result handling and boolean answer.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Default returns null.
     */
    public WAUserObservable getUserObserver(){
        return null;
    }

    /**
     * Default does nothing, so observers registered here receive no notifications unless a
     * subclass overrides it.
     */
    public void registerUserObserver(WAUserObserver userObserver){}

    /**
     * Default does nothing.
     */
    public void unregisterUserObserver(WAUserObserver userObserver){}
}
