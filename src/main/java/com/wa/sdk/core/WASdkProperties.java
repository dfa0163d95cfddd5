/*
 * Holds one process-wide set of SDK settings and session state: app ID, key and base URL from
 * manifest meta-data, device and channel details, the current user, game user, server and level,
 * and a table of supported components read from XML assets. initialize must run first. It stores
 * the application context, loads components through initComponents, validates meta-data, opens the
 * "wa_sdk_config" and "wa_sdk_login_config" preference stores, and builds the collection JSON that
 * getCollectionInfo later refreshes. Component lookups rewrite login channel names to the shared
 * keys "WEB_LOGIN" and "WINGA" before searching the platform-to-module map.
 */
package com.wa.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.user.WAIUser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SDK相关属性静态类。<br/>
 */
public final class WASdkProperties {

    private static final String SDK_CONFIG_FILE = "wa_sdk_config.xml";
    /**
     * Asset names in the wingsdk folder that match this pattern, for example
     * "wa_sdk_impl_config_pay.xml", are each merged into the component table, and their versions
     * are appended to the finger ID.
     */
    private static final String SDK_CONFIG_FILE_REGULAR_EXPRESSION = "wa_sdk_impl_config_\\w*.xml";
    private static final String META_KEY_SDK_APP_ID = "com.wa.sdk.APP_ID";
    private static final String META_KEY_SDK_APP_KEY = "com.wa.sdk.APP_KEY";
    private static final String META_KEY_SDK_HTTP_BASE_URL = "com.wa.sdk.HTTP_BASE_URL";
    public static final String SDK_ID = "com.wa.sdk";

    /**
     * Marks "no user": mUserId and mGameUserId start with and are reset to this value, and isLogin
     * and setGameUserId compare against it.
     */
    public static final String VALUE_INVALID = "-1";
    /**
     * Placeholder for unset device, session, server and client values. getClientId compares
     * against this constant by reference with ==, so only a field still holding this exact
     * instance triggers a reload.
     */
    public static final String VALUE_UNKNOWN = "_unknown";
    public static final String VALUE_ORGANIC = "_organic";
    public static final String VALUE_OTHERS = "others";

    public static final String DEFAULT_PLATFORM = "android";
    private static final String SDK_CONFIG_FILE_PATH = "wingsdk";

    private static WASdkProperties mInstance;
    /**
     * Maps platform name to a map of module name to component. initComponents fills it with
     * putAll, so a later file with the same platform key replaces that platform's whole module
     * map.
     */
    private final SortedMap<String, SortedMap<String, WAComponent>> mSupportedComponents;
    private WASharedPrefHelper mSdkConfigSPHelper;
    private WASharedPrefHelper mLoginSPHelper;
    private boolean mDebugMode = false;
    /**
     * Preference key in "wa_sdk_config". initialize writes true when the key is absent.
     */
    private final String SP_KEY_ENABLE_TRACKING = "sdk_enable_tracking";

    private String mSdkAppId;
    private String mSdkAppKey;
    private String mSdkBaseUrl;
    /**
     * Replaced in initComponents either by the main config version or by "4.3.0" followed by "_"
     * and each impl config version.
     */
    private String mSdkFingerId = VALUE_UNKNOWN;
    private String mOS = DEFAULT_PLATFORM;
    private String mAppPackageName = "";
    private String mAndroidId = VALUE_UNKNOWN;
    private String mClientId = VALUE_UNKNOWN;
    private String mDeviceId = VALUE_UNKNOWN;
    private String mMac = VALUE_UNKNOWN;
    private String mUserId = VALUE_INVALID;
    private String mPlatformUserName = "";
    private String mGameUserId = VALUE_INVALID;
    private String mGameUserNickname = "";
    private String mServerId = VALUE_UNKNOWN;
    private Integer mLevel = 0;
    private String mSessionId = VALUE_UNKNOWN;
    private String mAppSessionId = VALUE_UNKNOWN;
    private String mChannel = "";
    /**
     * Defaults to 1, and setLoginFlowType accepts only 1 and 2. During initialize, 1 means the
     * stored value is loaded, while 2 (set earlier) is persisted.
     */
    private int mLoginFlowType = 1;
    private int mPublishAppVer;
    private boolean mInitialized = false;
    private boolean mInitComponent = false;
    private String mCollectionInfo = "";
    /**
     * True when setClientId ran before the preference store existed. initialize then saves the
     * pending client ID instead of reloading it.
     */
    private boolean mClientSetWithUnSave = false;
    /**
     * Free-form string properties backing addProperty and getProperty.
     */
    private final Bundle mProperties = new Bundle();
    private String userFlag = "";
    private Context mApplicationContext = null;
    private boolean mIsRunningOnPlayGamesPC;

    /**
     * 私有构造。
     */
    private WASdkProperties() {
        // A TreeMap keeps platforms sorted, so getComponentsByModule walks and returns platforms
        // in key order.
        mSupportedComponents = new TreeMap<String, SortedMap<String, WAComponent>>();
    }

    /**
     * 检查SDK配置
     *
     * @param meta Map对象
     */
    private void checkMetaData(Bundle meta) {
        // Keys are checked in order: app ID, then key, then base URL. The first missing one clears
        // mInitialized and throws, so initialize stops before any preference store is opened.
        if (!meta.containsKey(META_KEY_SDK_APP_ID)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_APP_ID + "\"");

        } else if (!meta.containsKey(META_KEY_SDK_APP_KEY)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_APP_KEY + "\"");

        } else if (!meta.containsKey(META_KEY_SDK_HTTP_BASE_URL)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_HTTP_BASE_URL + "\"");
        }
    }

    /**
     * 创建采集公共数据
     *
     * @param context 上下文环境
     * @return 采集公共数据
     */
    private String createCollectionInfo(Context context) {
        // Snapshot of device and session data. getCollectionInfo later refreshes sessionId, level
        // and network, while the other fields stay as captured during initialize.
        JSONObject jobj = new JSONObject();
        try {
            jobj.putOpt("idfa", "");
            jobj.putOpt("ipaAmount", 1);
            jobj.putOpt("level", WASdkProperties.getInstance().getLevel());
            jobj.putOpt("sessionId", WASdkProperties.getInstance().getSessionId());
            jobj.putOpt("deviceId", WASdkProperties.getInstance().getDeviceId());
            jobj.putOpt("device", Build.DEVICE);
            // 时区
            jobj.putOpt("tz", WAUtil.getTimeZone());
            jobj.putOpt("deviceType", WAUtil.getDeviceType());

            // 运营商
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator name falls back to VALUE_UNKNOWN when no telephony service is returned.
            jobj.putOpt("op", telephonyManager == null ? VALUE_UNKNOWN : telephonyManager.getNetworkOperatorName());
            // 网络名称
            NetworkInfo currentNetwork = WANetworkManager.getInstance().getCurrentNetwork();
            jobj.putOpt("network", currentNetwork == null ? VALUE_UNKNOWN : currentNetwork.getTypeName());
            // 屏幕像素
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // For example, a 1080 by 2340 screen gives "1080*2340".
            jobj.putOpt("resolution", displayMetrics.widthPixels + "*" + displayMetrics.heightPixels);
            jobj.putOpt("model", Build.MODEL);
            jobj.putOpt("product", Build.PRODUCT);
            jobj.putOpt("deviceBrand", Build.BRAND);

        } catch (JSONException e) {
            LogUtil.e("WASdkProperties", LogUtil.getStackTrace(e));
        }
        return jobj.toString();
    }

    /**
     * 单例获取对象实例。
     *
     * @return WASdkProperties对象实例
     */
    public static WASdkProperties getInstance() {
        // Creates the singleton lazily under the class lock, so concurrent first calls share one
        // instance.
        synchronized (WASdkProperties.class) {
            if (mInstance == null) {
                mInstance = new WASdkProperties();
            }
            return mInstance;
        }
    }

    /**
     * 同步设置TRA模块的用户ID
     *
     * @param userId 用户ID
     */
    private void setUserIdForTrackModule(String userId) {
        // For every platform that registers a "TRA" module, builds that component through
        // WAComponentFactory and passes the user ID on. A null result is skipped.
        for (WAComponent component : getComponentsByModule("TRA").values()) {
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(component.getPlatform(), component.getModule());
            if (track != null) {
                track.setUserId(userId);
            }
        }
    }

    /**
     * 添加一个属性
     *
     * @param key   属性key
     * @param value 属性值
     */
    public void addProperty(String key, String value) {
        // Replaces any earlier value, so each key holds a single string.
        if (mProperties.containsKey(key)) {
            mProperties.remove(key);
        }
        mProperties.putString(key, value);
    }

    /**
     * 清除ClientId
     *
     * @param context 上下文环境
     */
    public void clearClientId(Context context) {
        // Runs the reset only once per preference store. The first time, the marker key is absent,
        // so the stored client ID is blanked and mClientId is reset. The marker is then written as
        // "1", so later calls do nothing.
        WASharedPrefHelper spHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        String key = spHelper.getString("wa_sdk_ddts_marwee_clientId", null);
        if (key == null) {
            spHelper.saveString("wa_sdk_client_id", "");
            mClientId = VALUE_UNKNOWN;
            spHelper.saveString("wa_sdk_ddts_marwee_clientId", "1");
        }
    }

    /**
     * 获取Android ID。
     *
     * @return Android ID
     */
    public synchronized String getAndroidId() {
        return mAndroidId;
    }

    /**
     * 获取应用包名
     *
     * @return 应用包名
     */
    public synchronized String getAppPackageName() {
        return mAppPackageName;
    }

    /**
     * 获取app的会话ID。<br/>
     *
     * @return app的会话ID
     */
    public synchronized String getAppSessionId() {
        return mAppSessionId;
    }

    /**
     * 获取渠道编号
     *
     * @return 渠道编号
     */
    public synchronized String getChannel() {
        return mChannel;
    }

    /**
     * 获得当前渠道的显示名
     *
     * @param flag 渠道的代码名
     * @return 当前渠道的显示名
     */
    public String getChannelDisplayName(String flag) {
        // A null or empty flag gives "". The two web integration channels and "WINGA" map to fixed
        // display names; any other flag is returned unchanged.
        if (TextUtils.isEmpty(flag)) {
            return "";
        }
        switch (flag) {
            case "R2_INTEGRATION":
                return "R2Games";

            case "GHG_INTEGRATION":
                return "Fabrikam Play";

            case "WINGA":
                return "Mobile/Email";

            default:
                return flag;
        }
    }

    /**
     * 获取客户ID
     *
     * @return 客户ID
     */
    public synchronized String getClientId() {
        // Reference comparison: this is true only while the field still holds the VALUE_UNKNOWN
        // constant itself, as before initialize or after clearClientId. The ID is then loaded
        // through WACoreProxy with the stored application context, which stays null until
        // initialize runs.
        if (mClientId == VALUE_UNKNOWN) {
            mClientId = WACoreProxy.getClientId(getApplicationContext());
        }
        return mClientId;
    }

    /**
     * 获取公共数据部分。<br/>
     *
     * @return 公共数据
     */
    public synchronized String getCollectionInfo() {
        // Parses the cached JSON, replaces sessionId, level and network with current values, and
        // caches the result again. If parsing fails, as with the initial "" before initialize, the
        // error is logged and the old string is returned.
        try {
            JSONObject jobj = new JSONObject(mCollectionInfo);
            if (jobj.has("sessionId")) {
                jobj.remove("sessionId");
            }
            jobj.putOpt("sessionId", WASdkProperties.getInstance().getSessionId());
            if (jobj.has("level")) {
                jobj.remove("level");
            }
            jobj.putOpt("level", WASdkProperties.getInstance().getLevel());
            if (jobj.has("network")) {
                jobj.remove("network");
            }
            NetworkInfo currentNetwork = WANetworkManager.getInstance().getCurrentNetwork();
            jobj.putOpt("network", currentNetwork == null ? VALUE_UNKNOWN : currentNetwork.getTypeName());

            mCollectionInfo = jobj.toString();

        } catch (JSONException e) {
            LogUtil.e("WA_INTERFACE_4.3.0", LogUtil.getStackTrace(e));
        }

        return mCollectionInfo;
    }

    /**
     * 获取指定平台支持的所有模块组件。
     *
     * @param platform 平台名称
     * @return 该平台支持的模块组件，模块名为key
     */
    public synchronized SortedMap<String, WAComponent> getComponentsByPlatform(String platform) {
        // An empty platform yields a new empty map, while an unknown platform yields null from
        // get.
        if (StringUtil.isEmpty(platform)) {
            return new TreeMap<String, WAComponent>();
        }
		// Web integration channels share the "WEB_LOGIN" entry, and GUEST, WINGA and APPSELF share
		// "WINGA"; for example, "GUEST" looks up "WINGA".
		if (isWebLoginPlatform(platform)) {
			platform = "WEB_LOGIN";
		} else if (isWaLoginPlatform(platform)) {
			platform = "WINGA";
		}
        synchronized (mSupportedComponents) {
            return mSupportedComponents.get(platform);
        }
    }

    /**
     * 获取SDK指定端、模块的实例名。
     *
     * @param platform  指定端名称
     * @param module    指定端对应的模块
     * @return 类名
     */
    public synchronized WAComponent getComponent(String platform, String module) {
        // Returns null for empty arguments, an unknown platform, or a platform without that
        // module.
        if (StringUtil.isEmpty(platform) || StringUtil.isEmpty(module)) {
            return null;
        }
		if (isWebLoginPlatform(platform)) {
			platform = "WEB_LOGIN";
		} else if (isWaLoginPlatform(platform)) {
			platform = "WINGA";
		}
        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(platform)) {
                return mSupportedComponents.get(platform).get(module);
            }
        }
        return null;
    }

    /**
     * 获取所有平台的支持的同类的模块SDK的实例名。
     *
     * @param module 指定所有平台的支持的同类的模块
     * @return 所有平台的支持的同类的模块SDK的实例名，平台名为key
     */
    public synchronized SortedMap<String, WAComponent> getComponentsByModule(String module) {
        if (StringUtil.isEmpty(module)) {
            return new TreeMap<String, WAComponent>();
        }
        synchronized (mSupportedComponents) {
            // Builds a fresh map keyed by platform. For example, if platforms A and B both define
            // "TRA", the result holds A and B with their TRA components.
            SortedMap<String, WAComponent> sortedMap = new TreeMap<>();
            for (String platform : mSupportedComponents.keySet()) {
                SortedMap<String, WAComponent> componentSortedMap = mSupportedComponents.get(platform);
                if (componentSortedMap.containsKey(module)) {
                    sortedMap.put(platform, componentSortedMap.get(module));
                }
            }
            return sortedMap;
        }
    }

    /**
     * 获取设备ID。
     *
     * @return 设备ID
     */
    public synchronized String getDeviceId() {
        return mDeviceId;
    }

    /**
     * 获取游戏内用户ID。
     *
     * @return 用户ID
     */
    public synchronized String getGameUserId() {
        return mGameUserId;
    }

    public synchronized String getGameUserNickname() {
        return mGameUserNickname;
    }

    /**
     * 获取等级。
     *
     * @return 等级
     */
    public synchronized int getLevel() {
        return mLevel;
    }

    /**
     * 获取mac地址。<br/>
     *
     * @return mac地址
     */
    public synchronized String getMac() {
        return mMac;
    }

    /**
     * 获取设备所属操作系统
     *
     * @return 操作系统
     */
    public synchronized String getOS() {
        return mOS;
    }

    /**
     * 获取当前热更补丁ID
     *
     * @return 热更补丁ID
     */
    public synchronized int getPatchId() {
        // Reads mSdkConfigSPHelper, which is assigned only in initialize, so this must be called
        // after it. Returns 0 when no patch is stored.
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_id", 0);
    }

    /**
     * 获取当前热更补丁的版本号
     *
     * @return 热更补丁的版本号
     */
    public synchronized int getPatchVersion() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_version", 0);
    }

    /**
     * 获取云平台用户名
     *
     * @return 云平台用户名
     */
    public synchronized String getPlatformUserName() {
        return mPlatformUserName;
    }

    /**
     * 返回发布App版本号。
     *
     * @return 发布App版本号
     */
    public synchronized int getPublishAppVer() {
        return mPublishAppVer;
    }

    /**
     * 获取SDK应用ID。
     *
     * @return App ID
     */
    public synchronized String getSdkAppId() {
        return mSdkAppId;
    }

    /**
     * 获取SDK应用密钥。
     *
     * @return App key
     */
    public synchronized String getSdkAppKey() {
        return mSdkAppKey;
    }

    /**
     * 获取 SDK 指纹，包括 AppSDK 版本和模块 SDK 版本。
     *
     * @return SDK指纹
     */
    public synchronized String getSdkFingerId() {
        return mSdkFingerId;
    }

    public synchronized String getSdkId() {
        return SDK_ID;
    }

    /**
     * 获取SDK HTTP请求根地址。
     *
     * @return 根地址
     */
    public synchronized String getSdkRequestBaseUrl() {
        return mSdkBaseUrl;
    }

    /**
     * 获取用户所在服务器
     *
     * @return 服务器Id
     */
    public synchronized String getServerId() {
        return mServerId;
    }

    /**
     * 获取会话ID。<br/>
     *
     * @return 会话ID
     */
    public synchronized String getSessionId() {
        return mSessionId;
    }

    /**
     * 获取用户ID。
     *
     * @return 用户ID
     */
    public synchronized String getUserId() {
        return mUserId;
    }

    /**
     * 初始化SDK所有端和各个端的实现类。
     *
     * @param context 用于读取assets中的配置文件
     */
    public void initComponents(Context context) {
        // Runs once. The flag is set even after an I/O or parse error, so a failed load is not
        // retried.
        if (mInitComponent) {
            LogUtil.d("WA_INTERFACE_4.3.0", "Components already init & skip");
            return;
        }

        try {
            WASdkConfig sdkConfig = null;
            String[] childFiles = context.getAssets().list(SDK_CONFIG_FILE_PATH);
            StringBuilder version = new StringBuilder("4.3.0");
            // Impl config files are merged in listing order. Finding the main wa_sdk_config.xml
            // merges it and ends the loop, so impl files listed after it are not read.
            for (String fileName : childFiles) {
                // 获取渠道到AppSDK对应端的关系
                if (fileName.matches(SDK_CONFIG_FILE_REGULAR_EXPRESSION)) {
                    // 应用层 SDK 流程通过配置文件实现
                    WASdkConfig config = WASdkConfigParser.parse(context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + fileName));
                    if (config != null) {
                        // For example, impl configs with versions "1.2" and "2.0" give the finger
                        // ID "4.3.0_1.2_2.0".
                        version.append("_").append(config.getVersion());
                        mSupportedComponents.putAll(config.getSupportedComponents());
                    }
                } else if (SDK_CONFIG_FILE.equals(fileName)) {
                    // 模块 SDK 实现类，找到后不再读取其余配置文件
                    sdkConfig = WASdkConfigParser.parse(context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + SDK_CONFIG_FILE));
                    mSupportedComponents.putAll(sdkConfig.getSupportedComponents());
                    break;
                }
            }
            // 设置 SDK 版本包含该文件声明的模块版本
            if (sdkConfig == null) {
                mSdkFingerId = version.toString();
            } else {
                mSdkFingerId = sdkConfig.getVersion();
            }

        } catch (IOException e) {
            // io exception
            LogUtil.e("WA_INTERFACE_4.3.0", "sdk config file not found." + e);

        } catch (XmlPullParserException e) {
            // xml pull parser exception
            LogUtil.e("WA_INTERFACE_4.3.0", "sdk config file parse error." + e);
        }
        mInitComponent = true;
        LogUtil.d("WA_INTERFACE_4.3.0", "Components init success");
    }

    /**
     * SDK初始化。<br/>
     *
     * @param context 持有的Context实例
     */
    public void initialize(Context context) {
        // A second call returns at once. A call that threw leaves mInitialized false, so it can be
        // retried; components stay loaded because initComponents skips.
        if (mInitialized) {
            return;
        }
        // Kept for getClientId and getApplicationContext.
        mApplicationContext = context.getApplicationContext();
        initComponents(context);
        Bundle meta = WAUtil.getMetaDataFromManifest(context);
        // Missing or empty meta-data throws at this point, after components have already been
        // loaded.
        if (meta == null || meta.isEmpty()) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error");
        }
        checkMetaData(meta);

        mSdkConfigSPHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        // 默认开启数据采集
        mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, mSdkConfigSPHelper.getBoolean(SP_KEY_ENABLE_TRACKING, true));

        // String.valueOf turns numeric meta-data, such as an integer app ID, into text.
        mSdkAppId = String.valueOf(meta.get(META_KEY_SDK_APP_ID));
        mSdkAppKey = String.valueOf(meta.get(META_KEY_SDK_APP_KEY));
        mSdkBaseUrl = String.valueOf(meta.get(META_KEY_SDK_HTTP_BASE_URL));

        mOS = DEFAULT_PLATFORM;
        mAndroidId = WAUtil.getAndroidId(context);

        // 自愈client ID
        if (mClientSetWithUnSave) {
            mSdkConfigSPHelper.saveString("wa_sdk_client_id", mClientId);
            mClientSetWithUnSave = false;
        } else {
            mClientId = WACoreProxy.getClientId(context);
        }
        LogUtil.w("WA_INTERFACE_4.3.0", "appId=" + mSdkAppId + ", clientId=" + mClientId);

        mDeviceId = WAUtil.getDeviceId(context);
        // A null or empty device ID falls back to VALUE_UNKNOWN, which then also feeds the session
        // ID hash.
        if (mDeviceId == null || mDeviceId.length() == 0) {
            mDeviceId = VALUE_UNKNOWN;
        }
        mMac = WAUtil.getMac(context);

        mChannel = WAUtil.getChannelFromMetaInf(context, "WA");
        // 生成公共数据部分。
        mCollectionInfo = createCollectionInfo(context);

        mLoginSPHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");
        // Flow type 1 means nothing was requested before initialize, so the stored value (default
        // 1) is loaded. A 2 set through setLoginFlowType is saved instead.
        if (1 == mLoginFlowType) {
            // 保持已有值
            mLoginFlowType = mLoginSPHelper.getInt("wa_sdk_login_flow", 1);

        } else {
            // 接口指定，保存生效
            mLoginSPHelper.saveInt("wa_sdk_login_flow", mLoginFlowType);
        }
        // 增加应用包名
        mAppPackageName = context.getPackageName();
        // On NameNotFoundException, mPublishAppVer stays 0.
        try {
            // 版本代码
            mPublishAppVer = context.getPackageManager().getPackageInfo(mAppPackageName, 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w("GhwSdkProperties", "---Error happen when getting the app version code---" + e.getMessage());
        }

        mIsRunningOnPlayGamesPC = context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        if (mIsRunningOnPlayGamesPC) {
            LogUtil.w("WA_INTERFACE_4.3.0", "Detect Running on PC.");
        }
        // Set last, so methods that check mInitialized only read preferences once
        // mSdkConfigSPHelper exists.
        mInitialized = true;
    }

    /**
     * 确定是否支持此模块-平台SDK实例
     *
     * @param platform  平台名称
     * @param module    模块名称
     * @return 是否支持
     */
    public synchronized boolean isComponentSupported(String platform, String module) {
        if (StringUtil.isEmpty(platform) || StringUtil.isEmpty(module)) {
            return false;
        }
		// Uses the same channel-name rewriting as getComponent before the lookup.
		if (isWebLoginPlatform(platform)) {
			platform = "WEB_LOGIN";
		} else if (isWaLoginPlatform(platform)) {
			platform = "WINGA";
		}
        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(platform)) {
                return mSupportedComponents.get(platform).containsKey(module);
            }
        }
        return false;
    }

    /**
     * 判定是否开启扩展
     *
     * @return true：开启扩展
     */
    public boolean isExtendEnabled() {
        // Before initialize, returns true without touching preferences. Afterwards, reads
        // "wa_sdk_enable_extend", defaulting to true.
        if (!mInitialized) {
            return true;
        }
        return mSdkConfigSPHelper.getBoolean("wa_sdk_enable_extend", true);
    }

    /**
     * 判定是否开启热更
     *
     * @return true：开启热更
     */
    public boolean isHotPatchEnabled() {
        // Before initialize, hot patching is reported as off. Afterwards, the stored flag defaults
        // to true.
        if (!mInitialized) {
            return false;
        }
        return mSdkConfigSPHelper.getBoolean("wa_sdk_enable_patch", true);
    }

    /**
     * 确定当前用户是否已登录。
     *
     * @return 是否已登录
     */
    public synchronized boolean isLogin() {
        // Logged in requires a user ID that is neither empty nor "-1" and a non-empty stored
        // token. Before initialize, the token is null, so the result is false.
        String token = mLoginSPHelper == null ? null : mLoginSPHelper.getString("wa_sdk_login_wa_token", "");
        return !StringUtil.isEmpty(mUserId) && !VALUE_INVALID.equals(mUserId) && !StringUtil.isEmpty(token);
    }

    /**
     * 判断用户是否已经进入游戏，返回值可从服务器ID来判定，而不需要从用户是否已登录情况来判断。
     *
     * @return 是否在游戏界面上
     */
    public synchronized boolean isOnServer() {
        // logout resets the server ID to VALUE_UNKNOWN, which makes this false again.
        return !StringUtil.isEmpty(mServerId) && !VALUE_UNKNOWN.equals(mServerId);
    }

    /**
     * 确定是否为云平台登录方式。
     *
     * @param loginChannel 登录渠道
     * @return true，是云平台登录方式
     */
    public boolean isWaLoginPlatform(String loginChannel) {
        return "GUEST".equals(loginChannel) ||
                "WINGA".equals(loginChannel) ||
                "APPSELF".equals(loginChannel);
    }

    /**
     * 确定是否为Web登录平台。
     *
     * @param loginChannel 登录渠道
     * @return true，是Web登录方式
     */
    public boolean isWebLoginPlatform(String loginChannel) {
        return "R2_INTEGRATION".equals(loginChannel) ||
                "GHG_INTEGRATION".equals(loginChannel);
    }

    /**
     * 让当前用户登出。
     */
    public synchronized void logout() {
        // Clears the user, game user, server, level and both names. Session IDs, client ID and the
        // stored token are untouched, and TRA components are not sent the reset user ID.
        mUserId = VALUE_INVALID;
        mGameUserId = VALUE_INVALID;
        mServerId = VALUE_UNKNOWN;
        mLevel = 0;
        mPlatformUserName = "";
        mGameUserNickname = "";
    }

    /**
     * 设置客户ID，以便统计数据。
     *
     * @param clientId 客户ID
     */
    public synchronized void setClientId(String clientId) {
        mClientId = clientId;
        // Before initialize the preference store does not exist, so the value is flagged for
        // initialize to save.
        if (mSdkConfigSPHelper == null) {
            mClientSetWithUnSave = true;
        } else {
            mSdkConfigSPHelper.saveString("wa_sdk_client_id", clientId);
        }
    }

    /**
     * 设置是否为调试模式
     *
     * @param debugMode true: 调试模式，false：非调试模式。
     */
    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        LogUtil.setDebugMode(debugMode);
    }

    /**
     * 设置游戏内的用户ID。首次设置有效ID时通知首次进入游戏。
     *
     * @param gameUserId 游戏内用户ID
     */
    public synchronized void setGameUserId(String gameUserId) {
        // First entry is detected only on the change from VALUE_INVALID to a non-empty ID. For
        // example, "-1" to "1001" notifies, but "1001" to "1002" does not. logout resets the ID,
        // so the next entry notifies again.
        boolean isFirstEnterGame = VALUE_INVALID.equals(mGameUserId) && !TextUtils.isEmpty(gameUserId);

        mGameUserId = gameUserId;
        LogUtil.i("WA_INTERFACE_4.3.0", "setGameUserId:" + gameUserId + " , isFirstEnterGame:" + isFirstEnterGame);

        if (isFirstEnterGame) {
            // The notification goes through the observer of the WINGA USR component; if the
            // factory returns null, nothing is sent.
            WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
            if (user != null) {
                user.getUserObserver().notifyFirstEnterGame();
            }
        }
    }

    /**
     * 设置用户在游戏内的昵称
     *
     * @param nickname 昵称
     */
    public synchronized void setGameUserNickname(String nickname) {
        mGameUserNickname = nickname;
        LogUtil.i("WA_INTERFACE_4.3.0", "SetNickName:" + nickname);
    }

    /**
     * 设置等级。
     *
     * @param level 等级
     */
    public synchronized void setLevel(int level) {
        mLevel = level;
        LogUtil.i("WA_INTERFACE_4.3.0", "setLevel:" + level);
    }

    /**
     * 设置登录的方式
     *
     * @param flowType 登录的方式
     */
    public void setLoginFlowType(int flowType) {
        // Values other than 1 and 2 are ignored. Before initialize, only the field is set, and
        // initialize then persists a 2.
        if (1 != flowType && 2 != flowType) {
            return;
        }
        mLoginFlowType = flowType;
        if (mLoginSPHelper != null) {
            mLoginSPHelper.saveInt("wa_sdk_login_flow", flowType);
        }
    }

    /**
     * 设置当前热更补丁ID
     *
     * @param patchId 热更补丁ID
     */
    public synchronized void setPatchId(int patchId) {
        // Requires initialize, because mSdkConfigSPHelper is assigned there.
        mSdkConfigSPHelper.saveInt("wa_sdk_patch_id", patchId);
    }

    /**
     * 设置当前热更补丁的版本号
     *
     * @param patchVersion 热更补丁的版本号
     */
    public synchronized void setPatchVersion(int patchVersion) {
        mSdkConfigSPHelper.saveInt("wa_sdk_patch_version", patchVersion);
    }

    /**
     * 设置云平台用户名
     *
     * @param username 云平台用户名
     */
    public synchronized void setPlatformUserName(String username) {
        mPlatformUserName = username;
    }

    /**
     * 将用户所在服务器设置给当前管理的用户数据中。
     *
     * @param serverId 服务器ID
     */
    public synchronized void setServerId(String serverId) {
        mServerId = serverId;
        LogUtil.i("WA_INTERFACE_4.3.0", "setServerId:" + serverId);
    }

    /**
     * 设置是否启用统计分析功能，TRUE为启用，默认启用。
     *
     * @param enabled 是否启用统计
     */
    public void setTrackingEnable(boolean enabled) {
        // Ignored before initialize, so the default of true then applies.
        if (mInitialized) {
            mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, enabled);
        }
    }

    /**
     * 设置用户ID。<br/>
     *
     * @param userId 用户ID
     */
    public synchronized void setUserId(String userId) {
        mUserId = userId;
        // Also pushes the ID to every TRA component while holding the singleton lock.
        setUserIdForTrackModule(userId);
    }

    /**
     * 更新应用会话ID。<br/>
     */
    public synchronized void updateAppSessionId() {
        try {
            // MD5 of the current milliseconds concatenated with the app ID and device ID. For
            // example, millis 5000, app ID "12" and device "ab" hash "500012ab". On
            // NoSuchAlgorithmException, the old ID stays.
            mAppSessionId = WAUtil.getMD5Hex(System.currentTimeMillis() + mSdkAppId + mDeviceId);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新当前会话ID。<br/>
     */
    public synchronized void updateSessionId() {
        try {
            // Same formula as updateAppSessionId but stored in a separate field, so calls within
            // the same millisecond produce equal IDs.
            mSessionId = WAUtil.getMD5Hex(System.currentTimeMillis() + mSdkAppId + mDeviceId);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public int getLoginFlowType() {
        return mLoginFlowType;
    }

    /**
     * 获取一个属性
     *
     * @param key 属性key
     * @return 属性值
     */
    public String getProperty(String key) {
        // A missing key gives "".
        return mProperties.getString(key, "");
    }

    /**
     * 获取SDK的类型
     *
     * @return SDK的类型
     */
    public int getSDKType() {
        // Requires initialize. Returns 0 when no type is stored.
        return mSdkConfigSPHelper.getInt("wa_sdk_type", 0);
    }

    public String getUserFlag() {
        return userFlag;
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * 是否为(WEB/WA)平台登陆方式
     *
     * @param platform 平台
     * @return 是否为(WEB/WA)平台登陆方式
     */
    public boolean isMultiPlatformModule(String platform) {
        // True for GUEST, WINGA, APPSELF and the two web integration channels, which are exactly
        // the names the component lookups rewrite.
        return isWebLoginPlatform(platform) || isWaLoginPlatform(platform);
    }

    /**
     * 确定是否运行在 Google Play Games PC 上。
     *
     * @return true，运行在PC上
     */
    public boolean isRunningOnPlayGamesPC() {
        return mIsRunningOnPlayGamesPC;
    }

    /**
     * 获取是否启用统计分析功能。
     *
     * @return 如果启用统计分析功能，返回true，反之返回false。
     */
    public boolean isTrackingEnabled() {
        // Before initialize, tracking counts as enabled. Afterwards, the stored flag decides,
        // defaulting to true.
        return !mInitialized || mSdkConfigSPHelper.getBoolean(SP_KEY_ENABLE_TRACKING, true);
    }

    /**
     * 设置SDK的类型
     *
     * @param sdkType SDK的类型
     */
    public void setSDKType(int sdkType) {
        // Requires initialize, because mSdkConfigSPHelper is assigned there.
        mSdkConfigSPHelper.saveInt("wa_sdk_type", sdkType);
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }
}
