/*
 * Persists login state in one shared-preferences file named by WA_SDK_LOGIN_CONFIG through
 * WASharedPrefHelper, mostly with a get/save/reset method per key. saveLoginData spreads a
 * WALoginResult across several keys, and getLoginData rebuilds one from them, returning null
 * unless both the login platform and the WA token are stored. Bound accounts are kept as Gson JSON
 * under a key suffixed with the current WA user id, so reads and writes depend on that id being
 * stored. reset() clears the session keys but keeps the last login platform, last email and
 * mobile, country flag, login URLs, game addiction and the login-day counter.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.JsonUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.TimeUtils;
import com.wa.sdk.wa.CountryInfo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 登录会话
 */
public class WALoginSession {

    public static final String WA_SDK_LOGIN_CONFIG = "wa_sdk_login_config";
    public static final String WA_SDK_LOGIN_FLOW = "wa_sdk_login_flow";
    public static final String WA_SDK_LOGIN_WA_SDK_USER_ID = "wa_sdk_login_wa_sdk_user_id";
    public static final String WA_SDK_LOGIN_WA_SDK_USER_NAME = "wa_sdk_login_wa_sdk_user_name";             //wa sdk 会员名称
    public static final String WA_SDK_LOGIN_WA_TOKEN = "wa_sdk_login_wa_token";
    public static final String WA_SDK_LOGIN_CACHED_TYPE = "wa_sdk_login_cached_type";
    public static final String WA_SDK_LOGIN_PLATFORM = "wa_sdk_login_platform";
    public static final String WA_SDK_LOGIN_PLATFORM_USER_ID = "wa_sdk_login_platform_user_id";
    public static final String WA_SDK_LOGIN_PLATFORM_TOKEN = "wa_sdk_login_platform_token";
    public static final String WA_SDK_LOGIN_PLATFORM_REFRESH_TOKEN = "wa_sdk_login_platform_refresh_token";
    public static final String WA_SDK_IS_BIND_MOBILE = "wa_sdk_is_bind_mobile";                             //是否绑定手机
    public static final String WA_SDK_REAL_NAME_STATUS = "wa_sdk_real_name_status";                         //实名认证状态
    /**
     * Prefix only; savePlatformLoginUrl appends the platform name, giving one key per platform.
     */
    public static final String WA_SDK_LOGIN_URL = "wa_sdk_login_url_";                                      //登录渠道链接
    public static final String WA_SDK_LAST_FLAG = "wa_sdk_last_flag";                                       //上一次填写的手机国家信息
    /**
     * Prefix only; the actual key is this plus "-" and the current WA user id, so each user has
     * their own list.
     */
    public static final String WA_SDK_ACCOUNT_BIND_LIST = "wa_sdk_account_bind_list";                       //账号绑定列表
    private static final String WA_SDK_LOGIN_DAYS = "wa_sdk_login_days";                                    //注册游戏后登录天数
    private static final String WA_SDK_LOGIN_DATE = "wa_sdk_last_login_date";                               //登录日期
    private static final String WA_SDK_LAST_PHONE_NAME = "wa_sdk_last_mobile";                              //最近使用的手机号
    private static final String WA_SDK_LAST_EMAIL_NAME = "wa_sdk_last_email";                               //最近使用的邮箱

    /*实名认证相关 -- Start*/

    public static final String WA_SDK_REAL_NAME_AGE = "sp_key_real_name_age";                               //实名认证年龄
    public static final String WA_SDK_GAME_ADDICTION = "sp_key_game_addiction";                             //沉迷状态


    /*Deprecated*/
    public static final String WA_SDK_LOGIN_NEED_REAL_NAME = "wa_sdk_login_need_real_name";
    public static final String WA_SDK_PAYMENT_NEED_REAL_NAME = "wa_sdk_payment_need_real_name";

    private WASharedPrefHelper mSharedPrefHelper;

    public WALoginSession(Context context) {
        mSharedPrefHelper = WASharedPrefHelper.newInstance(context, WA_SDK_LOGIN_CONFIG);
    }

    /**
     * Order matters: resetBoundAccount runs before resetWALoginData because its key is built from
     * getUserId(), which returns "" once the user id is removed, and the list would then stay
     * stored under the old id.
     */
    public void reset() {
        resetBoundAccount();
        resetLoginPlatform();
        resetWALoginData();
        resetPlatformLoginData();
        resetLoginFlowType();
        resetIsBindMobile();
        resetRealNameStatus();
        resetAge();
    }

    public void resetRealNameStatus() {
        mSharedPrefHelper.remove(WA_SDK_REAL_NAME_STATUS);
    }

    public String getLastLoginPlatform() {
        // Unlike WA_SDK_LOGIN_PLATFORM, reset() does not clear this key, so it still reports the
        // previous platform after logout.
        return mSharedPrefHelper.getString(WA_SDK_LOGIN_CACHED_TYPE, "");
    }

    public void saveLastLoginPlatform(String platform) {
        mSharedPrefHelper.saveString(WA_SDK_LOGIN_CACHED_TYPE, platform);
    }

    public void resetLastLoginPlatform() {
        mSharedPrefHelper.remove(WA_SDK_LOGIN_CACHED_TYPE);
    }


    public boolean getIsBindMobile() {
        return mSharedPrefHelper.getBoolean(WA_SDK_IS_BIND_MOBILE, false);
    }

    public void saveIsBindMobile(boolean isBindMobile) {
        mSharedPrefHelper.saveBoolean(WA_SDK_IS_BIND_MOBILE, isBindMobile);
    }

    public void resetIsBindMobile() {
        mSharedPrefHelper.remove(WA_SDK_IS_BIND_MOBILE);
    }

    public int getLoginFlowType() {
        // Returns 1 when no flow type is stored, including right after reset().
        return mSharedPrefHelper.getInt(WA_SDK_LOGIN_FLOW, 1);
    }

    public void saveLoginFlowType(int flowType) {
        mSharedPrefHelper.saveInt(WA_SDK_LOGIN_FLOW, flowType);
    }

    public void resetLoginFlowType() {
        mSharedPrefHelper.remove(WA_SDK_LOGIN_FLOW);
    }

    public String getUserId() {
        return mSharedPrefHelper.getString(WA_SDK_LOGIN_WA_SDK_USER_ID, "");
    }

    public String getWAUserName() {
        return mSharedPrefHelper.getString(WA_SDK_LOGIN_WA_SDK_USER_NAME, "");
    }

    public void saveWAUserName(String userName) {
        mSharedPrefHelper.saveString(WA_SDK_LOGIN_WA_SDK_USER_NAME, userName);
    }

    public void resetWAUserName() {
        mSharedPrefHelper.remove(WA_SDK_LOGIN_WA_SDK_USER_NAME);
    }

    public String getToken() {
        return mSharedPrefHelper.getString(WA_SDK_LOGIN_WA_TOKEN, "");
    }

    public void resetBoundAccount() {
        mSharedPrefHelper.remove(WA_SDK_ACCOUNT_BIND_LIST + "-" + getUserId());
    }

    public void saveLastEmail(String email) {
        mSharedPrefHelper.saveString(WA_SDK_LAST_EMAIL_NAME, email);
    }

    public String getLastEmail() {
        return mSharedPrefHelper.getString(WA_SDK_LAST_EMAIL_NAME, "");
    }

    public void saveLastMobile(String mobile) {
        mSharedPrefHelper.saveString(WA_SDK_LAST_PHONE_NAME, mobile);
    }

    public String getLastMobile() {
        return mSharedPrefHelper.getString(WA_SDK_LAST_PHONE_NAME, "");
    }

    public void savePlatformLoginUrl(String platform, String url) {
        mSharedPrefHelper.saveString(WA_SDK_LOGIN_URL + platform, url);
    }

    public String getPlatformLoginUrl(String platform) {
        return mSharedPrefHelper.getString(WA_SDK_LOGIN_URL + platform, "");
    }

    public String getLoginPlatform() {
        return mSharedPrefHelper.getString(WA_SDK_LOGIN_PLATFORM, "");
    }

    public String getPlatformUserId() {
        return mSharedPrefHelper.getString(WA_SDK_LOGIN_PLATFORM_USER_ID, "");
    }

    public String getPlatformToken() {
        return mSharedPrefHelper.getString(WA_SDK_LOGIN_PLATFORM_TOKEN, "");
    }


    public List<WAAccount> getBoundAccount() {
        // Read under the current user id; after logout the id is "" and the lookup uses the bare
        // "wa_sdk_account_bind_list-" key.
        String json = mSharedPrefHelper.getString(WA_SDK_ACCOUNT_BIND_LIST + "-" + getUserId(), "");

        if (!StringUtil.isEmpty(json)) {
            Type type = new TypeToken<List<WAAccount>>() {
            }.getType();
            return JsonUtil.createGson().fromJson(json, type);
        }

        // Returns null rather than an empty list when nothing is stored for this user, so callers
        // must null-check.
        return null;
    }

    public void saveBoundAccount(List<WAAccount> accountList) {
        if (accountList == null || accountList.isEmpty()) {
            // A null or empty list writes null rather than serializing an empty JSON array.
            mSharedPrefHelper.saveString(WA_SDK_ACCOUNT_BIND_LIST + "-" + getUserId(), null);
            return;
        }

        Type type = new TypeToken<List<WAAccount>>() {
        }.getType();
        // The TypeToken carries the element type, so Gson serializes each element as WAAccount and
        // getBoundAccount can rebuild List<WAAccount>.
        String json = JsonUtil.createGson().toJson(accountList, type);
        mSharedPrefHelper.saveString(WA_SDK_ACCOUNT_BIND_LIST + "-" + getUserId(), json);
    }

    /**
     * The WA user id and token are written for every platform. Only when the platform is not
     * "WINGA" are the third-party user id and token also written, so for "WINGA" logins those keys
     * keep whatever value they had.
     */
    public void saveLoginData(WALoginResult loginData) {
        //基本登录信息保存
        saveLoginPlatform(loginData.getPlatform());

        saveWALoginData(loginData.getUserId(), loginData.getToken());

        if ("WINGA".equals(loginData.getPlatform())) {
            saveWALoginData(loginData.getUserId(), loginData.getToken());
        } else {
            //三方登录信息保存
            savePlatformLoginData(loginData.getPlatformUserId(), loginData.getPlatformToken());
        }

        //额外登录数据的保存
        saveIsBindMobile(loginData.isBindMobile());

        // getLoginData reads these three ints back with a default of -1 when they are missing.
        saveRealNameStatus(loginData.getUserRealNameStatus());
        saveAge(loginData.getAge());
        saveGameAddiction(loginData.getGameAddiction());

    }

    public WALoginResult getLoginData() {
        WALoginResult result = null;
        String loginPlatform = getLoginPlatform();
        String token = getToken();
        // A session counts as present only if both platform and WA token are non-empty; reset()
        // removes both keys, so the result is then null.
        if (!StringUtil.isEmpty(loginPlatform)
                && !StringUtil.isEmpty(token)) {
            //基本登录信息获取
            result = new WALoginResult();
            result.setPlatform(loginPlatform);
            result.setUserId(getUserId());
            result.setToken(token);

            //三方登录信息获取
            result.setPlatformUserId(getPlatformUserId());
            // For "WINGA" logins these fields hold the values from an earlier third-party login,
            // or "" after reset().
            result.setPlatformToken(getPlatformToken());

            //额外登录数据的获取
            result.setBindMobile(getIsBindMobile());
            result.setUserRealNameStatus(getUserRealNameStatus());
            result.setAge(getAge());
            result.setGameAddiction(getGameAddiction());
        }

        return result;
    }

    public void resetLoginPlatform() {
        mSharedPrefHelper.remove(WA_SDK_LOGIN_PLATFORM);
    }

    public void saveLoginPlatform(String loginPlatform) {
        mSharedPrefHelper.saveString(WA_SDK_LOGIN_PLATFORM, loginPlatform);

        // Mirrors the platform into WA_SDK_LOGIN_CACHED_TYPE so getLastLoginPlatform still returns
        // it after reset() clears WA_SDK_LOGIN_PLATFORM.
        saveLastLoginPlatform(loginPlatform);
    }

    public void resetWALoginData() {
        mSharedPrefHelper.remove(WA_SDK_LOGIN_WA_SDK_USER_ID);
        mSharedPrefHelper.remove(WA_SDK_LOGIN_WA_TOKEN);
    }

    public void saveWALoginData(String userId, String token) {
        mSharedPrefHelper.saveString(WA_SDK_LOGIN_WA_SDK_USER_ID, userId);
        mSharedPrefHelper.saveString(WA_SDK_LOGIN_WA_TOKEN, token);
    }

    public void resetPlatformLoginData() {
        mSharedPrefHelper.remove(WA_SDK_LOGIN_PLATFORM_USER_ID);
        mSharedPrefHelper.remove(WA_SDK_LOGIN_PLATFORM_TOKEN);
        // Also clears the refresh-token key, which savePlatformLoginData does not write.
        mSharedPrefHelper.remove(WA_SDK_LOGIN_PLATFORM_REFRESH_TOKEN);
    }

    public void savePlatformLoginData(String userId, String token) {
        mSharedPrefHelper.saveString(WA_SDK_LOGIN_PLATFORM_USER_ID, userId);
        mSharedPrefHelper.saveString(WA_SDK_LOGIN_PLATFORM_TOKEN, token);
    }

    public void saveLastFlag(CountryInfo countryInfo) {
        // The three CountryInfo parts are joined by commas, e.g. parts "x", "y", "z" become
        // "x,y,z"; getLastFlagBean splits on the same separator.
        String flag = countryInfo.getFirst() + "," + countryInfo.getSecond() + "," + countryInfo.getThird();
        mSharedPrefHelper.saveString(WA_SDK_LAST_FLAG, flag);
    }

    public CountryInfo getLastFlagBean() {
        String flag = mSharedPrefHelper.getString(WA_SDK_LAST_FLAG, "");

        // A stored value with fewer than three comma-separated parts throws
        // ArrayIndexOutOfBoundsException, which is caught so the method returns null; parts after
        // the third are ignored.
        try {
            if (!TextUtils.isEmpty(flag)) {
                String[] split = flag.split(",");
                return new CountryInfo(split[0], split[1], split[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 保存沉迷状态
     */
    public void saveGameAddiction(int type) {
        mSharedPrefHelper.saveInt(WA_SDK_GAME_ADDICTION, type);
    }

    public int getGameAddiction() {
        // Returns -1 when nothing is stored; reset() does not remove this key, so the last value
        // persists after logout.
        return mSharedPrefHelper.getInt(WA_SDK_GAME_ADDICTION, -1);
    }

    /**
     * 保存实名认证年龄
     */
    public void saveAge(int age) {
        mSharedPrefHelper.saveInt(WA_SDK_REAL_NAME_AGE, age);
    }

    public int getAge() {
        // Returns -1 when nothing is stored, which is also the case after reset() through
        // resetAge.
        return mSharedPrefHelper.getInt(WA_SDK_REAL_NAME_AGE, -1);
    }

    public void resetAge() {
        mSharedPrefHelper.remove(WA_SDK_REAL_NAME_AGE);
    }

    public void saveRealNameStatus(int status) {
        mSharedPrefHelper.saveInt(WA_SDK_REAL_NAME_STATUS, status);
    }

    public int getUserRealNameStatus() {
        return mSharedPrefHelper.getInt(WA_SDK_REAL_NAME_STATUS, -1);
    }

    //**************************Deprecated*****************************************
    @Deprecated
    public void resetLoginRealName() {
        // Only removes the legacy key; nothing in this class writes it.
        mSharedPrefHelper.remove(WA_SDK_LOGIN_NEED_REAL_NAME);
    }

    @Deprecated
    public void resetPaymentRealName() {
        mSharedPrefHelper.remove(WA_SDK_PAYMENT_NEED_REAL_NAME);
    }

    public int getLoginDays() {
        // Starts at 0 and changes only through countLoginDays; reset() leaves both the count and
        // the stored date in place.
        return mSharedPrefHelper.getInt(WA_SDK_LOGIN_DAYS, 0);
    }

    private void saveLoginDays(int days) {
        mSharedPrefHelper.saveInt(WA_SDK_LOGIN_DAYS, days);
    }

    private void saveLoginDate(long date) {
        mSharedPrefHelper.saveLong(WA_SDK_LOGIN_DATE, date);
    }

    public void countLoginDays() {
        // Previous login time in milliseconds, 0 if it was never saved.
        long loginDate = mSharedPrefHelper.getLong(WA_SDK_LOGIN_DATE, 0L);
        // Increments only when TimeUtils.isToday reports the stored time as not today, e.g. a
        // count of 3 last saved yesterday becomes 4, and a second call on the same day leaves it
        // at 4.
        if (!TimeUtils.isToday(loginDate)) {
            saveLoginDays(getLoginDays() + 1);
        }

        // The time is refreshed on every call, even without an increment, so the next call on the
        // same day matches today.
        saveLoginDate(System.currentTimeMillis());
    }
}
