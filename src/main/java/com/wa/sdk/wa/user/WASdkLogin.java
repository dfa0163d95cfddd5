/*
 * Asks the server which login platforms are switched on, and keeps the last successful answer in
 * this singleton for the lookups that follow. As a side effect, the query stores each platform's
 * loginUrl through a login session. Before any query succeeds, getLoginTypeData gives null,
 * getLoginTypeSize gives 0 and isLoginPlatformOn gives false.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.AccountHttpApi;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * 登录方式（服务器开启的登录平台）的查询与缓存，以及当前应用的登录会话。
 */
public class WASdkLogin {

    private static WASdkLogin mInstance;

    /** The login types of the last successful query; null before one. */
    private WASdkLoginTypeResult mLoginTypes;

    private WASdkLogin() {
    }

    public static synchronized WASdkLogin getInstance() {
        if (mInstance == null) {
            mInstance = new WASdkLogin();
        }
        return mInstance;
    }

    /**
     * Builds a new WALoginSession on the application context on every call; this object holds no
     * session of its own.
     */
    public WALoginSession getLoginSession() {
        return new WALoginSession(WASdkProperties.getInstance().getApplicationContext());
    }

    /**
     * 查询登录方式，成功后缓存
     */
    public void queryLoginType(final WACallback<WASdkLoginTypeResult> callback) {
        new HttpTask("/v1/game/user/login_type.do", HttpTask.getRequestParams(new LinkedHashMap<String, Object>()),
                new AccountHttpApi.CallbackWrapper(callback) {
                    @Override
                    protected void dispatchSuccess(int code, String message, WAResult result) {
                        WASdkLoginTypeResult loginTypes = new WASdkLoginTypeResult();
                        loginTypes.setCode(code);
                        loginTypes.setMessage(message);
                        JSONArray data = ((JSONObject) result.getData()).optJSONArray("data");
                        for (int i = 0; data != null && i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            WASdkLoginType type = new WASdkLoginType(item.optString("platform"), item.optString("logoUrl"));
                            type.setOfficial(item.optBoolean("isOfficial"));
                            // Only items that carry loginUrl update the stored URL for their
                            // platform; other items leave it untouched.
                            if (item.has("loginUrl")) getLoginSession().savePlatformLoginUrl(type.getPlatform(), item.optString("loginUrl"));
                            loginTypes.addData(type);
                        }
                        loginTypes.setSize(loginTypes.getData().size());
                        // Replaces the previous cache as a whole, after every item has been read.
                        mLoginTypes = loginTypes;
                        // A null callback is allowed here, for a query made only to refresh the
                        // cache.
                        if (callback != null) callback.onSuccess(code, message, loginTypes);
                    }
                }).execute();
    }

    /**
     * @return the cached login types, null before a successful query
     */
    public Collection<WASdkLoginType> getLoginTypeData() {
        return mLoginTypes == null ? null : mLoginTypes.getData();
    }

    public int getLoginTypeSize() {
        // Counts the cached data directly rather than reading the stored size; after a query the
        // two are equal.
        return mLoginTypes == null ? 0 : mLoginTypes.getData().size();
    }

    /**
     * 该平台是否在缓存的登录方式中
     */
    public boolean isLoginPlatformOn(String platform) {
        Collection<WASdkLoginType> types = getLoginTypeData();
        if (types != null) {
            for (WASdkLoginType type : types) {
                // The match is exact and case-sensitive, so "WINGA" matches only "WINGA".
                if (type.getPlatform().equals(platform)) return true;
            }
        }
        return false;
    }

    /**
     * 清除最后一次登录的平台，下次不再自动登录
     */
    public void clearLoginCache() {
        getLoginSession().resetLastLoginPlatform();
    }
}
