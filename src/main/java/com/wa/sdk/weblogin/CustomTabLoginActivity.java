/*
 * Runs a web login in a Custom Tab and falls back to WebLoginActivity when no tab can be opened.
 * onCreate reads loginUrl and loginPlatform from the launching intent, then starts either the tab
 * with request code 1000 or the WebView screen with 1001. A redirect delivered through onNewIntent
 * replaces the stored intent, onActivityResult marks the return from the tab, and onResume then
 * checks the redirect URI. Each path ends in finishWithResult, or in passing the WebView screen's
 * result straight through.
 */
package com.wa.sdk.weblogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.weblogin.user.WAWebLoginUserImpl;

import java.util.Arrays;
import java.util.List;

public class CustomTabLoginActivity extends BaseActivity {

    /**
     * Set only when the tab request returns, so the first onResume after onCreate does not try to
     * handle a redirect.
     */
    private boolean returnedFromTab = false;
    private String loginUrl;
    private String loginPlatform;
    private WALoginResult loginResult;


    /**
     * Returns true only once the tab intent has been started. False makes onCreate fall back to
     * the WebView screen, which happens when isRunningOnPlayGamesPC is true, when the scheme
     * resource is "noscheme", or on any exception while building or starting the intent.
     */
    private boolean openCustomTab(String url) {
        if (WASdkProperties.getInstance().isRunningOnPlayGamesPC()) {
            LogUtil.w(WebLoginConstants.TAG, "WACustomTabs", "is running on PlayGames PC, will open webview");
            return false;
        }
        try {
            //检查Scheme
            String scheme = getString(R.string.wa_custom_tab_scheme);
            if ("noscheme".equals(scheme)) {
                LogUtil.w(WebLoginConstants.TAG, "WACustomTabs", "Scheme 异常：" + scheme);
                return false;
            }
            //检查Scheme是否按照格式填写：wa + appId
            String targetScheme = "wa" + WASdkProperties.getInstance().getSdkAppId();
            // A mismatch is only logged and the tab still opens with the configured scheme, which
            // is also the only scheme handleRedirectUri accepts.
            if (!targetScheme.equals(scheme)) {
                LogUtil.e(WebLoginConstants.TAG, "WACustomTabs", "Scheme 未按照格式填写，当前：" + scheme + "，目标：" + targetScheme);
            }
            // Appends with "&", so loginUrl is expected to carry a query already; for example
            // "...?a=1" with app id 123 becomes "...?a=1&scheme=wa123".
            String fullUrl = url + "&scheme=" + scheme;

            LogUtil.d(WebLoginConstants.TAG, "WACustomTabs", "Open Login Url:" + fullUrl);

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);

            // getCustomTabPackage may return null, which leaves the intent unrestricted, so the
            // system picks any handler for the URL.
            Intent intent = builder.build().intent;
            //包名
            intent.setPackage(getCustomTabPackage());
            //url
            intent.setData(Uri.parse(fullUrl));
            //启动
            startActivityForResult(intent, 1000);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(WebLoginConstants.TAG, "WACustomTabs", "打开失败：" + e.getMessage());
            return false;
        }
    }

    /**
     * Creates loginResult and requires both extras to be non-empty; on false the activity is
     * already finishing with code 400, so onCreate just returns.
     */
    private boolean parseLoginParams() {

        Intent intent = getIntent();
        if (intent == null) {
            finishWithResult(400, "web login error: intent is null.");
            return false;
        }
        loginResult = new WALoginResult();

        loginUrl = intent.getStringExtra("loginUrl");
        loginPlatform = intent.getStringExtra("loginPlatform");

        if (TextUtils.isEmpty(loginUrl) || TextUtils.isEmpty(loginPlatform)) {
            finishWithResult(400, "web login error: params is empty , platform:" + loginPlatform + " , loginUrl:" + loginUrl);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.d(WebLoginConstants.TAG, "WACustomTabs", "onActivityResult request code:" + requestCode + ",result code:" + resultCode + ",data:" + intent);
        super.onActivityResult(requestCode, resultCode, intent);
        // The system delivers onActivityResult before onResume, so the flag set here is seen by
        // the following onResume. For the WebView fallback, its result code and data go to this
        // activity's caller unchanged.
        if (requestCode == 1000) {
            returnedFromTab = true;
        }  else if (requestCode == 1001) {
            setResult(resultCode, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(-100, "cancel");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!parseLoginParams()) return;

        // The same extras are forwarded, so WebLoginActivity parses loginUrl and loginPlatform
        // itself.
        if (!openCustomTab(loginUrl)) {
            LogUtil.d(WebLoginConstants.TAG, "打开 WebView Login URL:" + loginUrl);
            Intent intent = new Intent(this, WebLoginActivity.class);
            intent.putExtras(getIntent());// 原样传递
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(WebLoginConstants.TAG, "WACustomTabs", "onNewIntent:" + intent);
        // Without this, getIntent keeps returning the launch intent, and onResume would never see
        // the redirect data.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        LogUtil.d(WebLoginConstants.TAG, "WACustomTabs", "onResume() called " + intent);
        if (returnedFromTab) {
            // If the tab closed without a redirect and the current intent has no data,
            // handleRedirectUri treats it as cancel.
            handleRedirectUri(intent.getData());
        }
    }

    private void handleRedirectUri(Uri uri) {
        // 不记录带 token 的查询参数
        LogUtil.d(WebLoginConstants.TAG, "WACustomTabs", "redirect url:" + (uri == null ? null : uri.buildUpon().clearQuery().build()));
        if (uri == null) {
            finishWithResult(-100, "cancel");
            return;
        }

        String scheme = getString(R.string.wa_custom_tab_scheme);
        String authority = uri.getAuthority();

        if (!(scheme.equals(uri.getScheme())) || !("authorize_success".equals(authority))) {
            finishWithResult(400, "CustomTabs success url error. url:" + uri);
            return;
        }

        String token = uri.getQueryParameter("token");
        String gameId = uri.getQueryParameter("game_id");
        String plat = uri.getQueryParameter("authorize_platform");
        String uid = uri.getQueryParameter("uid");

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(plat) || TextUtils.isEmpty(uid)) {
            finishWithResult(400, "CustomTabs success url params error. url:" + uri);
            return;
        }

        if (!plat.equals(WAWebLoginUserImpl.getInstance().getPlatformAuthorize(loginPlatform))) {
            finishWithResult(400, "CustomTabs success url platform error:" + plat);
            return;
        }

        loginResult.setPlatformToken(token);
        loginResult.setPlatformUserId(uid);
        finishWithResult(200, "success");
    }

    /**
     * loginResult keeps rc as given, so the caller still reads -100 from it even though the
     * activity result is RESULT_CANCELED.
     */
    private void finishWithResult(int rc, String msg) {
        loginResult.setCode(rc);
        loginResult.setMessage(msg);

        // 200 -> RESULT_OK，-100 -> RESULT_CANCELED，其余原样返回
        int resultCode = rc;
        switch (rc) {
            case 200:
                resultCode = Activity.RESULT_OK;
                break;
            case -100:
                resultCode = Activity.RESULT_CANCELED;
                break;
        }

        Intent dataIntent = new Intent();
        dataIntent.putExtra("loginResult", loginResult);
        setResult(resultCode, dataIntent);

        finish();
    }


    /**
     * 获取当前可以使用的chrome包名
     */
    private String getCustomTabPackage() {
        // Querying for the Custom Tabs service action finds only browsers that support tabs. The
        // first match among these three packages wins, in the order the package manager lists
        // services rather than the order of this list.
        List<String> packageNames = Arrays.asList("com.android.chrome", "com.chrome.beta", "com.chrome.dev");

        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();

        //查询是否安装了 可以使用 CustomTab 的 chrome
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        List<ResolveInfo> serviceResolveInfoList = packageManager.queryIntentServices(serviceIntent, 0);
        if (serviceResolveInfoList != null) {
            for (ResolveInfo serviceResolveInfo : serviceResolveInfoList) {
                ServiceInfo serviceInfo = serviceResolveInfo.serviceInfo;
                if (serviceInfo != null) {
                    if (packageNames.contains(serviceInfo.packageName)) {
                        return serviceInfo.packageName;
                    }
                }
            }
        }
        return null;
    }
}
