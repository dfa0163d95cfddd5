/*
 * Sends account requests to the server and keeps the current login session. Each login request
 * goes through loginCallback, which reduces the response to its data object as a string.
 * parseLoginResult later validates that string, stores it, sets the SDK user ID and refreshes the
 * bound-account cache. initialize must run on the single instance before any method that reads
 * mLoginSession.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.JsonUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.user.WALoginSession;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * 账号相关的服务器接口。登录接口回调的 WAResult 数据是服务器返回的登录数据（JSON 字符串），
 * 由 {@link #parseLoginResult(String, String)} 解析并保存为当前登录会话。
 */
public class AccountApi {

    /**
     * Created lazily by getInstance under the class lock, so one instance serves the whole
     * process.
     */
    private static AccountApi mInstance;

    /**
     * Null until initialize runs. parseLoginResult, getUserCenterNotice and bindAccount all
     * dereference it.
     */
    private WALoginSession mLoginSession;

    /**
     * Refreshed after every successful parseLoginResult, so the cache follows the user who just
     * logged in.
     */
    private final BoundAccountCacheManager mBoundAccountCache = new BoundAccountCacheManager();

    private AccountApi() {
    }

    public static synchronized AccountApi getInstance() {
        if (mInstance == null) {
            mInstance = new AccountApi();
        }
        return mInstance;
    }

    public synchronized void initialize(Context context) {
        // Uses the application context, so the session holds no Activity. Calling this again
        // replaces the session object.
        mLoginSession = new WALoginSession(context.getApplicationContext());
    }

    public WALoginSession getLoginSession() {
        return mLoginSession;
    }

    /**
     * 平台账号登录（游客、APPSELF、第三方平台换取 WA 账号）
     *
     * @param platform       登录平台
     * @param platformUserId 平台用户 ID（游客为 client id，APPSELF 为游戏用户 ID；第三方平台为 null，由 token 得出）
     * @param accessToken    平台 token（游客为 null）
     */
    public AsyncTask login(String platform, String platformUserId, String accessToken, WACallback<WAResult<String>> callback) {
        // Insertion order fixes the parameter order as platform, platformUserId, accessToken. Null
        // values, such as a guest's token, are added as given.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("platform", platform);
        params.put("platformUserId", platformUserId);
        params.put("accessToken", accessToken);
        // Because the request goes through loginCallback, the caller receives the data object as a
        // string rather than the whole response.
        return new HttpTask("/v1/game/user/login.do", HttpTask.getRequestParams(params), loginCallback(callback)).execute();
    }

    /**
     * 使用保存的 WA token 登录
     */
    public AsyncTask loginByToken(String token, WACallback<WAResult<String>> callback) {
        // Only the saved token is sent, and the response is handled through loginCallback like the
        // other logins.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("ghwToken", token);
        return new HttpTask("/v1/game/user/token_login.do", HttpTask.getRequestParams(params), loginCallback(callback)).execute();
    }

    /**
     * Hands the response's "data" object on as a JSON string, on success and on error.
     */
    private static WACallback<WAResult<JSONObject>> loginCallback(final WACallback<WAResult<String>> callback) {
        // Every path checks callback for null, so a caller may pass none and the request still
        // runs.
        return new WACallback<WAResult<JSONObject>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<JSONObject> result) {
                if (callback != null) callback.onSuccess(code, message, new WAResult<>(code, message, data(result)));
            }

            @Override
            public void onError(int code, String message, WAResult<JSONObject> result, Throwable throwable) {
                // Errors also get the data string when the response has one; otherwise the string
                // is null.
                if (callback != null) callback.onError(code, message, new WAResult<>(code, message, data(result)), throwable);
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onCancel();
            }
        };
    }

    private static String data(WAResult<JSONObject> result) {
        // Example: a result whose data is {"data":{"userId":"u1"}} gives the string
        // {"userId":"u1"}. A null result, null data, or a missing or non-object "data" key gives
        // null.
        JSONObject data = result == null || result.getData() == null ? null : result.getData().optJSONObject("data");
        return data == null ? null : data.toString();
    }

    /**
     * 解析登录数据；成功时保存登录会话、设置当前用户 ID 并刷新已绑定账号缓存。
     *
     * @return 登录结果，数据无效（没有用户 ID 或 token）时返回 null
     */
    public WALoginResult parseLoginResult(String platform, String json) {
        WALoginResult result = readLoginResult(json);
        // Both userId and token must be non-empty. For example, JSON with only a userId returns
        // null here and leaves the session, the user ID and the cache untouched.
        if (result == null || StringUtil.isEmpty(result.getUserId()) || StringUtil.isEmpty(result.getToken())) {
            return null;
        }
        // The platform is set before saving, so the stored session records which platform logged
        // in.
        result.setPlatform(platform);
        // Saving, setting the user ID and refreshing the cache happen only after validation, so a
        // rejected result changes none of them.
        mLoginSession.saveLoginData(result);
        WASdkProperties.getInstance().setUserId(result.getUserId());
        mBoundAccountCache.refreshBoundAccounts();
        return result;
    }

    /**
     * The login data as a WALoginResult, unsaved; null when there is none.
     */
    public WALoginResult readLoginResult(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            // Gson fills fields by name. Keys with no matching field are ignored, and fields with
            // no key stay at their defaults.
            return JsonUtil.createGson().fromJson(json, WALoginResult.class);
        } catch (Exception e) {
            LogUtil.e(LogTags.TAG, "parse login result fail: " + e);
            return null;
        }
    }

    /**
     * 发送手机验证码（type 8：手机号登录）
     */
    public AsyncTask requestVerificationCode(String mobile, int type, WACallback callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        // The type is passed through unchanged; requestValidateCode calls this method with type 7.
        return new HttpTask("/v1/game/user/send_code.do", HttpTask.getRequestParams(params), callback).execute();
    }

    /**
     * 手机号 + 验证码登录（WINGA 账号）
     */
    public AsyncTask loginByMobile(String mobile, String password, String code, String account, boolean useSudoku,
                                   WACallback<WAResult<String>> callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", code);
        params.put("account", account);
        // The boolean is sent to the server as 1 or 0.
        params.put("sudoku", useSudoku ? 1 : 0);
        return new HttpTask("/v1/game/user/mobile_login.do", HttpTask.getRequestParams(params), loginCallback(callback)).execute();
    }

    /**
     * 邮箱或手机号 + 密码登录（WINGA 账号）
     */
    public AsyncTask loginByAccount(String account, String password, WACallback<WAResult<String>> callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("account", account);
        params.put("password", password);
        return new HttpTask("/v1/game/user/account_login.do", HttpTask.getRequestParams(params), loginCallback(callback)).execute();
    }

    /**
     * 当前用户与角色的用户中心公告短链接
     */
    public void getUserCenterNotice(final WACallback<WAShortUrlResult> callback) {
        WASdkProperties properties = WASdkProperties.getInstance();
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // The token and IDs are read at the moment of the call, so the request describes whoever
        // is logged in then.
        params.put("ghwToken", mLoginSession.getToken());
        params.put("userId", properties.getUserId());
        params.put("gameUserId", properties.getGameUserId());
        params.put("serverId", properties.getServerId());
        new HttpTask("/v1/game/user/center_notice.do", HttpTask.getRequestParams(params), new AccountHttpApi.CallbackWrapper(callback) {
            @Override
            protected void dispatchSuccess(int code, String message, WAResult result) {
                // The success data is cast to JSONObject. Missing keys become empty strings
                // through optString, never null.
                JSONObject data = (JSONObject) result.getData();
                WAShortUrlResult shortUrlResult = new WAShortUrlResult(data.optString("characterId"),
                        data.optString("shortUrl"), data.optString("uid"), data.optString("info"));
                // The code and message are copied onto the result as well as being passed to
                // onSuccess.
                shortUrlResult.setCode(code);
                shortUrlResult.setMessage(message);
                callback.onSuccess(code, message, shortUrlResult);
            }
        }).execute();
    }

    /**
     * 推广页下载/复制的来源上报
     */
    public void sendTrackRequest(String channelId, String campaignId, String adsetId, String siteId, String targetAppId,
                                 String sdkAdId, String cdkey, WACallback<WAResult> callback) {
        // The seven values go in this fixed order. Unlike most methods here, this one returns
        // nothing, so the outcome arrives only through the callback.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("channelId", channelId);
        params.put("campaignId", campaignId);
        params.put("adsetId", adsetId);
        params.put("siteId", siteId);
        params.put("targetAppId", targetAppId);
        params.put("sdkAdId", sdkAdId);
        params.put("cdkey", cdkey);
        new HttpTask("/v1/ad/track.do", HttpTask.getRequestParams(params), callback).execute();
    }

    /**
     * 发送邮箱验证码（type 5：绑定邮箱）
     */
    public AsyncTask requestEmailCode(String email, int type, WACallback callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("email", email);
        params.put("type", type);
        return new HttpTask("/v1/game/user/send_email_code.do", HttpTask.getRequestParams(params), callback).execute();
    }

    /**
     * 绑定手机（type 7）或邮箱 + 密码（type 5）到当前 WA 账号，以发送的验证码确认
     */
    public AsyncTask bindAccount(String account, String mobile, String email, String password, String code, int type,
                                 boolean needLogin, WACallback callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // userId and token come from the current SDK state and session, so the binding applies to
        // the account logged in at the moment of the call.
        params.put("userId", WASdkProperties.getInstance().getUserId());
        params.put("token", mLoginSession.getToken());
        params.put("account", account);
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("password", password);
        params.put("code", code);
        params.put("type", type);
        // As with sudoku in loginByMobile, the boolean is sent as 1 or 0.
        params.put("needLogin", needLogin ? 1 : 0);
        return new HttpTask("/v1/game/user/bind_account.do", HttpTask.getRequestParams(params), callback).execute();
    }

    /**
     * 发送绑定手机的验证码（countryCode：国家区号）
     */
    public AsyncTask requestValidateCode(String mobile, int countryCode, WACallback callback) {
        // The country code is joined to the number as text with no separator. For example,
        // countryCode 44 and mobile "7000" send "447000" with type 7.
        return requestVerificationCode(countryCode + mobile, 7, callback);
    }

    /**
     * 以验证码绑定手机（countryCode：国家区号）到当前 WA 账号
     */
    public AsyncTask bindMobile(String account, String mobile, String email, String password, String code, int countryCode,
                                boolean needLogin, WACallback callback) {
        // Joins the country code and number the same way as requestValidateCode, then calls
        // bindAccount with type 7 and the other arguments unchanged.
        return bindAccount(account, countryCode + mobile, email, password, code, 7, needLogin, callback);
    }
}
