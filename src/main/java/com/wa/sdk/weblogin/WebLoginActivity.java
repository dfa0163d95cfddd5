/*
 * Shows the login URL in an in-app WebView and watches each finished page for the
 * authorize_success redirect. onCreate reads loginUrl and loginPlatform, configures the view and
 * loads the URL. LoginWebViewClient passes every finished page URL to handleRedirectUrl, which
 * ignores other pages and ends the activity through finishWithResult once the redirect appears.
 * Exiting by hand goes through a confirm dialog whose confirm button returns a cancel result, and
 * load errors are only logged.
 */
package com.wa.sdk.weblogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.weblogin.user.WAWebLoginUserImpl;

public class WebLoginActivity extends BaseActivity {

    private WebView webView = null;
    private ProgressBar progressBar;

    private WALoginResult loginResult;
    private String loginUrl;
    private String loginPlatform;

    /**
     * Empty on purpose: AlertDialog buttons dismiss the dialog themselves, so cancel just resumes
     * the login.
     */
    private static void onNegativeClick(DialogInterface dialog, int which) {
    }

    /**
     * 网页可后退时后退，否则弹出退出确认
     */
    public void onBackClick(View view) {
        // Steps back through page history and asks to exit only when no history is left.
        if (webView != null) {
            if (webView.canGoBack())
                webView.goBack();
            else {
                showExitDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_web_login);

        // On failure this returns before the views are looked up, so webView stays null and
        // onBackClick does nothing.
        if (!parseLoginParams()) return;

        webView = this.findViewById(R.id.wa_wv_login);
        progressBar = this.findViewById(R.id.wa_pb_progress);

        configureWebView(webView);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new LoginWebViewClient());
        webView.loadUrl(loginUrl);

        LogUtil.d(WebLoginConstants.TAG, "WebLogin open login url:" + loginUrl);
    }

    private void showExitDialog() {
        // Confirm finishes with -100, which maps to RESULT_CANCELED.
        new AlertDialog.Builder(this)
                .setTitle(R.string.wa_sdk_web_login_notice)
                .setMessage(R.string.wa_sdk_web_login_confirm_exit)
                .setPositiveButton(com.wa.sdk.wa.R.string.wa_sdk_ok, (dialog, which) -> onExitConfirmed(dialog, which))
                .setNegativeButton(com.wa.sdk.wa.R.string.wa_sdk_cancel, (dialog, which) -> onNegativeClick(dialog, which))
                .show();
    }

    /**
     * 初始化 webSettings
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {

        // JavaScript, DOM storage and file access are enabled for the login page. Wide viewport
        // with overview mode fits the page to the screen, and zoom works by gesture without
        // on-screen buttons.
        if (webView == null) return;
        WebSettings settings = webView.getSettings();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // This replaces the default user agent entirely rather than appending to it.
        settings.setUserAgentString("WASDK/1.0.0");
        // With multiple windows off, links that ask for a new window load in this same view, so
        // onPageFinished still sees them.
        settings.setSupportMultipleWindows(false);
    }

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

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finishWithResult(-100, "cancel");
    }

    @Override
    public void onBackPressed() {
        // Unlike onBackClick, the back key never steps through page history; it always asks to
        // exit.
        onCloseClick(null);
    }

    public void onCloseClick(View view) {
        showExitDialog();
    }

    /**
     * loginResult keeps rc as given, so the caller reads -100 or 400 from it whatever the activity
     * result code is.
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

    private void handleRedirectUrl(String urlStr) {
        if (TextUtils.isEmpty(urlStr)) return;
        try {
            Uri url = Uri.parse(urlStr);
            String lastPathSegment = url.getLastPathSegment();

            LogUtil.d(WebLoginConstants.TAG, "web login url lastPathSegment:" + lastPathSegment);
            if (!("authorize_success".equals(lastPathSegment))) return;

            String token = url.getQueryParameter("token");
            String gameId = url.getQueryParameter("game_id");
            String plat = url.getQueryParameter("authorize_platform");
            String uid = url.getQueryParameter("uid");

            // A non-empty token is logged only as ***; null or empty is printed as is.
            LogUtil.d(WebLoginConstants.TAG, "authorize_success url match success , gameId:" + gameId + ", plat:" + plat + ", token:" + (TextUtils.isEmpty(token) ? token : "***"));

            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(plat) || TextUtils.isEmpty(uid)) {
                LogUtil.e(WebLoginConstants.TAG, "authorize_success url params error.");
                finishWithResult(400, "authorize_success url params error.");
                return;
            }

            if (!plat.equals(WAWebLoginUserImpl.getInstance().getPlatformAuthorize(loginPlatform))) {
                String msg = "authorize_success url platform error:" + plat;
                LogUtil.e(WebLoginConstants.TAG, msg);
                finishWithResult(400, msg);
                return;
            }

            loginResult.setPlatformToken(token);
            loginResult.setPlatformUserId(uid);
            finishWithResult(200, "success");

        } catch (Exception e) {
            // Any failure while parsing finishes with 400 and the exception message.
            e.printStackTrace();
            finishWithResult(400, e.getMessage());
        }
    }

    //WebViewClient
    private class LoginWebViewClient extends WebViewClient {

        /**
         * Runs for every page, including intermediate ones, which is why handleRedirectUrl must
         * ignore URLs that don't match.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // 不记录带 token 的查询参数
            LogUtil.d(WebLoginConstants.TAG, "Login-Url onPageFinished\uFF1A" + (TextUtils.isEmpty(url) ? url : Uri.parse(url).buildUpon().clearQuery().build()));
            //处理重定向地址并关闭登录页
            handleRedirectUrl(url);
        }

        /**
         * Errors only log; the user has to close the screen to get a result.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtil.e(WebLoginConstants.TAG, "Login-Url load failed: " + (error == null ? "" : error.getDescription()));

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.e(WebLoginConstants.TAG, "Login-Url load failed: " + description + "\n（" + failingUrl + " -- " + errorCode + "）");
        }
    }

    //WebChromeClient
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar stays visible while progress is below 100 and hides at 100.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 删除Cookie
     */
    public static void clearCookies(Context context) {
        // Clears every cookie in the app's WebView store so the next login starts without a
        // session; removal is asynchronous, and flush writes the store out.
        LogUtil.v(WebLoginConstants.TAG, "!!! WebLogin Cookie Deleted Completed!!!");
        CookieManager instance = CookieManager.getInstance();
        instance.removeAllCookies(null);
        instance.flush();
    }

}
