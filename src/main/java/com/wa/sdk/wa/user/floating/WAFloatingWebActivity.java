/*
 * Shows a full-screen web page with a close button, a back button for in-page history, a side area
 * that also closes it, and a don't-remind checkbox kept in shared preferences. startActivity
 * launches it only while the static IS_SHOWING flag is false; onCreate sets the flag and onDestroy
 * clears it. With the AutoClose extra true, a main-looper handler closes the screen after 5
 * seconds unless a touch arrives first. Page scripts reach the app through a bridge named WingSDK,
 * which opens http/https links in an external browser, sends track requests with up to three
 * attempts and opens the help screen.
 */
package com.wa.sdk.wa.user.floating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.AccountApi;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.core.sdkadid.WASdkAdIdHelper;
import com.wa.sdk.wa.LogTags;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WAFloatingWebActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView webView;
    private ImageView backButton;

    /**
     * Read from the AutoClose extra in onCreate; dispatchTouchEvent cancels the pending close only
     * when this is true.
     */
    private boolean autoCloseEnabled;

    /**
     * Static, so it is shared by every caller in the process; onCreate sets it even before the URL
     * check, and an early close still clears it through onDestroy.
     */
    public static boolean IS_SHOWING = false;

    /**
     * Returns false without launching when the flag is set, and true once the intent has been
     * started; the open and close both use the slide-to-left animation pair.
     */
    public static boolean startActivity(Activity activity, String url, boolean isAutoClose) {
        if (IS_SHOWING) {
            LogUtil.w(LogTags.TAG, "FloatingWebActivity", "WAFloatingWebActivity is showing , it will not show again.");
            return false;
        }

        Intent intent = new Intent(activity, WAFloatingWebActivity.class);
        intent.putExtra("WebUrl", url);
        intent.putExtra("AutoClose", isAutoClose);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.wa_sdk_anim_in_from_left, R.anim.wa_sdk_anim_out_to_left);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first touch while the close is pending cancels it for good; later touches find no
        // message and do nothing.
        if (autoCloseEnabled && autoCloseHandler.hasMessages(100)) {
            LogUtil.d(LogTags.TAG, "FloatingWebActivity", "取消自动关闭");
            autoCloseHandler.removeMessages(100);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wa_floating_web);

        // 设置显示黑边
        BaseActivity.setDisplayCutoutFullScreen(getWindow(), null);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        IS_SHOWING = true;

        // webActivity保活SP修改开关
        WASharedPrefHelper spHelper = WASharedPrefHelper.newInstance(WASdkProperties.getInstance().getApplicationContext(), "wa_sdk_config");
        // Each open copies the refresh-auto-open value from its page key to its local key; an
        // absent page value is stored as an empty string.
        String spRefreshAutoOpenValue = spHelper.getString("sp_key_floating_page_refresh_auto_open", "");
        spHelper.saveString("sp_key_floating_local_refresh_auto_open", spRefreshAutoOpenValue);

        Intent intent = getIntent();
        String webUrl = intent.getStringExtra("WebUrl");
        // With no URL the screen closes at once and the views and WebView are never set up, which
        // is why onDestroy checks webView for null.
        if (TextUtils.isEmpty(webUrl)) {
            LogUtil.e(LogTags.TAG, "FloatingWebActivity", "init error: WebUrl is empty.");
            closeWithAnimation();
            return;
        }

        findViewById(R.id.wa_sdk_iv_close).setOnClickListener(this::onCloseClick);
        backButton = findViewById(R.id.wa_sdk_iv_back);
        backButton.setOnClickListener(this::onBackClick);
        // Hidden until a finished page reports back history.
        backButton.setVisibility(View.GONE);
        TextView titleView = findViewById(R.id.wa_sdk_tv_title);
        findViewById(R.id.wa_sdk_view_side).setOnClickListener(this::onSideClick);

        progressBar = findViewById(R.id.wa_sdk_progress);
        webView = findViewById(R.id.wa_sdk_webview);

        CheckBox cbNotRemind = findViewById(R.id.cb_not_remind);
        boolean doNotRemind = spHelper.getBoolean("sp_key_floating_do_not_remind", false);
        cbNotRemind.setChecked(doNotRemind);
        // Every checked change, whether from a tap on the box or a toggle from the row, is written
        // straight to the preference.
        cbNotRemind.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saveDoNotRemind(spHelper, buttonView, isChecked);
        });

        // A tap anywhere on the row flips the checkbox, which fires the listener above and so
        // saves the new value.
        findViewById(R.id.ll_not_remind).setOnClickListener((v) -> {
            toggleNotRemind(cbNotRemind, v);
        });

        configureWebView(webView);
        webView.loadUrl(webUrl);
        LogUtil.d(LogTags.TAG, "FloatingWebActivity", "open url:" + webUrl);

        autoCloseEnabled = getIntent().getBooleanExtra("AutoClose", false);
        if (autoCloseEnabled) {
            // Message 100 is posted 5000 ms ahead; dispatchTouchEvent and onDestroy remove it by
            // the same code.
            autoCloseHandler.sendEmptyMessageDelayed(100, 5000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IS_SHOWING = false;
        // Removing the message stops the handler from closing an activity that is already
        // destroyed.
        autoCloseHandler.removeMessages(100);
        if (webView != null) {
            webView.destroy();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The navigation bar is hidden again each time the window regains focus.
            BaseActivity.hideNavBar(getWindow());
        }
    }


    private void onCloseClick(View view) {
        closeWithAnimation();
    }

    private void onBackClick(View view) {
        goBackInWebView();
    }

    private void onSideClick(View view) {
        closeWithAnimation();
    }

    private static void saveDoNotRemind(WASharedPrefHelper spHelper, CompoundButton buttonView, boolean checked) {
        spHelper.saveBoolean("sp_key_floating_do_not_remind", checked);
    }

    private void goBackInWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    private static void toggleNotRemind(CheckBox checkBox, View v) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * JavaScript is enabled so that pages can call the bridge, and script-opened windows are
     * allowed. The chrome client drives the progress bar, and the page client updates the back
     * button after each load.
     */
    private void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The back button shows only when the WebView has history to return to.
                backButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
            }
        });

        // Page scripts reach the bridge as the global WingSDK; only its methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsBridge(this), "WingSDK");
    }

    private void closeWithAnimation() {
        finish();
        // Uses the same slide-to-left animation pair as the launch in startActivity.
        overridePendingTransition(R.anim.wa_sdk_anim_in_from_left, R.anim.wa_sdk_anim_out_to_left);
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole screen rather than stepping back in page history; only the back
        // button does that.
        closeWithAnimation();
    }

    /**
     * Bound to the main looper, so the close runs on the UI thread; every message that arrives
     * closes the screen, whatever its code.
     */
    private final Handler autoCloseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d(LogTags.TAG, "FloatingWebActivity", "自动关闭");
            closeWithAnimation();
        }
    };


    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is visible below 100 and hidden at 100.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Keeps the activity so that bridge calls can start intents and close the screen.
     */
    private static class JsBridge {
        private final WAFloatingWebActivity activity;

        public JsBridge(WAFloatingWebActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void openPlayStore(String url,String channelId,String campaignId,String adsetId, String siteId,String keepTrack, String cdkey) {
            // Needs a URL containing play.google.com and a channel id. The four ids are joined as
            // a query string, URL-encoded and appended as a referrer parameter: channelId=a,
            // campaignId=b, adsetId=c, siteId=d becomes
            // channelId%3Da%26campaignId%3Db%26adsetId%3Dc%26siteId%3Dd, and a null id appears as
            // the text null.
            if (TextUtils.isEmpty(url) || !url.contains("play.google.com")|| TextUtils.isEmpty(channelId)) {
                LogUtil.e(LogTags.TAG, "FloatingWebActivity", "openPlayStore params is invalid , url:"+url + ", channelId:" + channelId);
                return;
            }

            String referrer = "channelId=" + channelId + "&campaignId=" + campaignId + "&adsetId=" + adsetId + "&siteId=" + siteId;
            try {
                url += "&referrer=" + URLEncoder.encode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(LogTags.TAG, "FloatingWebActivity", "Encode referrer error:" + e);
                // An empty URL has no scheme, so openUrl logs and ignores it.
                url = "";
            }

            openUrl(url);
        }

        @JavascriptInterface
        public void openBrowserDownload(String url,String channelId,String campaignId,String adsetId, String siteId,String targetAppId, String cdkey) {
            if (TextUtils.isEmpty(url) ||
                    TextUtils.isEmpty(channelId) || TextUtils.isEmpty(targetAppId)) {
                LogUtil.e(LogTags.TAG, "FloatingWebActivity", "openBrowserDownload params is invalid , url:"+url + ", channelId:" + channelId+", targetAppId:" + targetAppId);
                return;
            }

            // The browser opens first; then the ad id is written, read back and sent with the
            // track request, starting at attempt 0.
            openUrl(url);

            // 写入sdkadid到本地
            WASdkAdIdHelper.writeSdkAdId(activity);

            reportWithRetry(channelId,campaignId,adsetId,siteId,targetAppId, WASdkAdIdHelper.readSdkAdId(activity), cdkey, 0);
        }

        @JavascriptInterface
        public void clickCopy(String channelId,String campaignId,String adsetId, String siteId, String targetAppId,String cdkey) {
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(targetAppId)) {
                LogUtil.e(LogTags.TAG, "FloatingWebActivity", "clickCopy params is invalid , channelId:"+channelId + ", targetAppId:" + targetAppId);
                return;
            }

            // Sends the track request with an empty ad id; no URL is opened.
            reportWithRetry(channelId,campaignId,adsetId,siteId,targetAppId, "", cdkey, 0);
        }

        @JavascriptInterface
        public void openAiHelp() {
            // Opens the help screen, then closes this activity.
            WACscProxy.openAiHelpV2();
            if (activity != null) {
                activity.closeWithAnimation();
            }
        }

        private void openUrl(String url) { // 打开Web链接
            LogUtil.d(LogTags.TAG, "FloatingWebActivity", "Open Url："+url);
            Uri contentUrl = Uri.parse(url);
            // Only http and https links reach the browser; other schemes, and URLs with no scheme
            // such as an empty string, are logged and dropped.
            if (!isWebScheme(contentUrl)) {
                LogUtil.e(LogTags.TAG, "FloatingWebActivity", "Open Url ignored, unsupported scheme: " + url);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(contentUrl);
            // NEW_TASK makes the browser start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

        private static boolean isWebScheme(Uri uri) {
            String scheme = uri == null ? null : uri.getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }

        /**
         * Each failure starts a new request with the count raised by one until nextRetry reaches
         * 3, so the request is tried at most three times (retry 0, 1, 2). Success and cancel end
         * the chain without doing anything.
         */
        private void reportWithRetry(String channelId,String campaignId,String adsetId,String siteId,String targetAppId,String sdkAdId, String cdkey,int retry) {
            int nextRetry = retry + 1;
            WACallback<WAResult> callback = new WACallback<WAResult>() {
                @Override
                public void onSuccess(int code, String msg, WAResult result) {

                }

                @Override
                public void onError(int code, String msg, WAResult result, Throwable throwable) {
                    LogUtil.e(LogTags.TAG, "FloatingWebActivity", "track request fail, code:"+code+", msg:"+msg+", retry:"+nextRetry);
                    if (nextRetry < 3) {
                        reportWithRetry(channelId,campaignId,adsetId,siteId,targetAppId,sdkAdId,cdkey,nextRetry);
                    }
                }

                @Override
                public void onCancel() {

                }
            };

            AccountApi.getInstance().sendTrackRequest(channelId,campaignId,adsetId,siteId,targetAppId,sdkAdId,cdkey,callback);
        }
    }
}
