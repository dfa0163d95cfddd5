package com.wa.sdk.weblogin.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.weblogin.CustomTabLoginActivity;
import com.wa.sdk.weblogin.WebLoginActivity;
import com.wa.sdk.weblogin.WebLoginConstants;

/**
 * The WEB_LOGIN "USR" component (GHG_INTEGRATION, R2_INTEGRATION): the partner's login page opens in a Custom Tab,
 * or a WebView as {@link CustomTabLoginActivity} decides; the partner token it returns is exchanged for the WA
 * account through the WINGA component.
 */
public class WAWebLoginUserImpl extends WAIUser {

    private static final int REQUEST_CODE_WEB_LOGIN = 0xa600;

    private Context mContext;
    private String mPlatform;
    private WACallback<WALoginResult> mLoginCallback;
    private boolean mBinding;

    /**
     * The instance that the component factory made for WEB_LOGIN.
     */
    public static WAWebLoginUserImpl getInstance() {
        return (WAWebLoginUserImpl) WAComponentFactory.createComponent("WEB_LOGIN", "USR");
    }

    /**
     * The name under which the partner page reports a platform (authorize_platform): GHG_INTEGRATION → GHG.
     */
    public String getPlatformAuthorize(String platform) {
        return platform == null ? null : platform.replace("_INTEGRATION", "");
    }

    @Override
    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @param loginWay the web login platform
     */
    @Override
    public void login(final Activity activity, boolean isWindowChange, final WACallback<WALoginResult> callback, final String loginWay) {
        mBinding = false;
        String url = WASdkLogin.getInstance().getLoginSession().getPlatformLoginUrl(loginWay);
        if (!StringUtil.isEmpty(url)) {
            openLoginPage(activity, loginWay, url, callback);
            return;
        }
        // the login types bring the login page of each web platform
        WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
            @Override
            public void onSuccess(int code, String message, WASdkLoginTypeResult result) {
                String url = WASdkLogin.getInstance().getLoginSession().getPlatformLoginUrl(loginWay);
                if (StringUtil.isEmpty(url)) {
                    callback.onError(-102, "no login url for platform: " + loginWay, null, null);
                } else {
                    openLoginPage(activity, loginWay, url, callback);
                }
            }

            @Override
            public void onError(int code, String message, WASdkLoginTypeResult result, Throwable throwable) {
                callback.onError(code, message, null, throwable);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * Binding signs in on the same page and hands the partner token to the WINGA component, which binds it to the
     * logged-in WA account. The account manager gives its activity results to the callback manager.
     */
    @Override
    public void bindingAccount(final Activity activity, final String platform, String loginToken, final WABindCallback callback) {
        WACallbackManager.getInstance().registerCallbackImpl(REQUEST_CODE_WEB_LOGIN,
                (resultCode, data) -> onActivityResult(REQUEST_CODE_WEB_LOGIN, resultCode, data));
        login(activity, false, new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                WAIUser wa = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
                wa.bindingAccount(activity, platform, result.getPlatformToken(), callback);
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                callback.onError(code, message, null, throwable);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        }, platform);
        // after login(), which clears it for a plain login; the page's result comes later
        mBinding = true;
    }

    private void openLoginPage(Activity activity, String platform, String url, WACallback<WALoginResult> callback) {
        mPlatform = platform;
        mLoginCallback = callback;
        Intent intent = new Intent(activity, CustomTabLoginActivity.class);
        intent.putExtra("loginUrl", url);
        intent.putExtra("loginPlatform", platform);
        activity.startActivityForResult(intent, REQUEST_CODE_WEB_LOGIN);
    }

    /**
     * The login page's "loginResult": on success its token is exchanged on the WA server, or, for a bind, handed on.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_WEB_LOGIN || mLoginCallback == null) {
            return false;
        }
        WACallback<WALoginResult> callback = mLoginCallback;
        mLoginCallback = null;
        WALoginResult result = data == null ? null : data.getParcelableExtra("loginResult");
        LogUtil.d(WebLoginConstants.TAG, "web login result code:" + resultCode + ", " + result);
        if (resultCode == Activity.RESULT_OK && result != null && mBinding) {
            callback.onSuccess(result.getCode(), result.getMessage(), result);
        } else if (resultCode == Activity.RESULT_OK && result != null) {
            WAIUser wa = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
            wa.loginWA(mPlatform, result.getPlatformToken(), "0", callback, null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(result == null ? resultCode : result.getCode(),
                    result == null ? "web login failed" : result.getMessage(), null, null);
        }
        return true;
    }

    @Override
    public void logout() {
        if (mContext != null) {
            WebLoginActivity.clearCookies(mContext);
        }
    }
}
