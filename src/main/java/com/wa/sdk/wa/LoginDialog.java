/*
 * Runs the SDK login flow inside one dialog. The constructor inflates and sizes the window, loads
 * the privacy-policy preferences and wires the views. startLogin may first fetch the enabled login
 * types, then autoLogin chooses one path: a silent login from the cached platform or token, an
 * automatic guest login, or showing the dialog. loginWithCacheCheck tries the cached token and
 * otherwise hides this dialog and hands over to PrivacyLoginLauncher. Each success ends in
 * notifyLoginSuccess. That method sets loginSucceeded before dismiss, because dismiss reports a
 * cancel to the caller whenever that flag is still false.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.widget.LoadingDialog;

/**
 * Login pop-up window
 */
public class LoginDialog extends Dialog {
    /**
     * Used for every silent login. A failure logs out and clears the login cache before forwarding
     * the error, so the next attempt does not reuse the cache that just failed.
     */
    private final WACallback cacheLoginCallback = new WACallback<WALoginResult>() {

        @Override
        public void onSuccess(int code, String message, WALoginResult result) {
            notifyLoginSuccess(code, message, result);
        }

        @Override
        public void onError(int code, String message, WALoginResult result, Throwable e) {
            LogUtil.w(LogTags.TAG, "cache login failed : " + message + " -- " + code);
            WAUserProxy.logout();
            WAUserProxy.clearLoginCache();
            if (callback != null) {
                callback.onError(code, message, result, e);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }
    };
    /**
     * Set by startLogin or loginWithCacheCheck before any login starts; it may be null, which is
     * why most uses check it.
     */
    private WACallback callback;
    private WASharedPrefHelper configPrefs;
    private LoginPageCallback settings;
    private CheckBox privacyCheckBox;
    private TextView moreEntrance;
    /**
     * Compared with onlinePolicyTime in checkPolicyState. show() copies the online time into this
     * key, so a policy change shows the full page only until the dialog has been displayed once.
     */
    private String savedPolicyTime;
    private String onlinePolicyTime;
    private String policyUrl = "";
    /**
     * When true, a cancelled privacy login dismisses this dialog rather than re-showing it, and a
     * failed token login falls back to the privacy login rather than to this dialog.
     */
    private boolean dismissOnCancel;
    /**
     * Read by dismiss: while it stays false, closing the dialog reports onCancel to the caller.
     */
    private boolean loginSucceeded;
    private WALoginSession loginSession;
    private LoadingDialog loadingDialog;
    private LoginTypeManager loginTypeManager;
    private String entryTag;

    /**
     * AccountApi must be initialised here, before loginWithCachedToken calls loginByToken.
     */
    private void initData(Context context) {
        AccountApi.getInstance().initialize(context);
        loginSession = new WALoginSession(context);
        settings = new LoginPageCallback();
        configPrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        savedPolicyTime = configPrefs.getString("privacy_and_cookie_policy_time", "");
        policyUrl = configPrefs.getString("online_privacy_and_cookie_policy", "");
        onlinePolicyTime = configPrefs.getString("online_privacy_and_cookie_policy_time", "");
        // Agreement defaults to true when nothing is stored; onPrivacyCheckChanged writes back to
        // the same key on every change.
        settings.agreePolicy = configPrefs.getBoolean("agree_privacy_and_cookie_policy_time", true);
    }

    private View topLayout;
    private View agreePage;
    private View supportButton;
    private View agreeButtonLayout;
    private AsyncTask loginTask;

    /**
     * Must run after setContentView in setupWindow, and after initData because LoginTypeManager is
     * given the settings object created there.
     */
    private void initViews(Context context) {
        topLayout = findViewById( R.id.wa_layout_top);
        loginTypeManager = new LoginTypeManager(this, settings);
        // Both platform logins and account logins end in notifyLoginSuccess, so they share the
        // same dismiss and cancel handling.
        loginTypeManager.setOnLoginListener((code, message, loginResult) -> this.notifyLoginSuccess(code, message, loginResult));
        loginTypeManager.setOnAccountLoginListener((code, message, loginResult) -> this.notifyLoginSuccess(code, message, loginResult));
        moreEntrance = findViewById(R.id.wa_btn_more_entrance);
        moreEntrance.setOnClickListener(v -> this.onLoginClick(v));
        agreePage = findViewById(R.id.wa_page_agree_policy);
        View agreeReject = findViewById(R.id.wa_sdk_tv_privacy_reject);
        View agreeAgree = findViewById(R.id.wa_sdk_tv_privacy_agree);
        View readPrivacy = findViewById(R.id.wa_sdk_tv_read_privacy);
        agreeReject.setOnClickListener(v -> this.onRejectClick(v));
        agreeAgree.setOnClickListener(v -> this.onAgreeClick(v));
        readPrivacy.setOnClickListener(v -> this.onReadPrivacyClick(context, v));

        findViewById(R.id.wa_sdk_ibtn_close).setOnClickListener(v -> this.onCloseClick(v));
        supportButton = findViewById(R.id.wa_sdk_ibtn_support);
        supportButton.setVisibility(WACscProxy.isOpenAiHelp() ? View.VISIBLE : View.GONE);
        supportButton.setOnClickListener(v -> onSupportClick(v));
        agreeButtonLayout = findViewById(R.id.wa_layout_btn_agree_policy);
        privacyCheckBox = findViewById(R.id.cb_privacy);
        // The listener is attached before setChecked, so if the stored value changes the box, that
        // value passes through onPrivacyCheckChanged and is saved again.
        privacyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> this.onPrivacyCheckChanged(buttonView, isChecked));
        privacyCheckBox.setChecked(settings.agreePolicy);
        agreeButtonLayout.setOnClickListener(v -> this.onAgreeButtonClick(v));
        final TextView tv_privacy1 = findViewById(R.id.tv_privacy1);
        final TextView tv_privacy2 = findViewById(R.id.tv_privacy2);
        tv_privacy1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_privacy1.setOnClickListener(v -> this.onPrivacyLinkOneClick(context, v));
        tv_privacy2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_privacy2.setOnClickListener(v -> this.onPrivacyLinkTwoClick(context, v));
        // Runs on every layout pass, so the choice between the two link views follows width and
        // orientation changes.
        tv_privacy1.getViewTreeObserver().addOnGlobalLayoutListener(() -> this.updateLinkLayout(tv_privacy1, tv_privacy2));
    }

    private void onCloseClick(View v) {
        cancel();
    }

    private static void onSupportClick(View v) {
        WACscProxy.openAiHelpV2();
    }

    private void onAgreeButtonClick(View v) {
        // performClick toggles the box and so fires onPrivacyCheckChanged, which keeps settings
        // and prefs in step with taps on the whole row.
        privacyCheckBox.performClick();
    }

    private void showLoading() {
        // Avoids stacking a second loading dialog over one that is still showing.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null);
        }
    }

    private void launchPrivacyLogin() {
        // hide() rather than dismiss() keeps the dialog and its state alive, so a cancelled
        // privacy login can show it again without reporting a cancel.
        hide();
        PrivacyLoginLauncher.launch(getActivity(), settings.autoLogin, entryTag, callback, new WACallback<Void>() {
            @Override
            public void onSuccess(int code, String message, Void v) {
                // 登录成功
                loginSucceeded = true;
                if (settings.autoLogin) {
                    // Saving "WINGA" makes the next autoLogin take the cached-token path.
                    loginSession.saveLastLoginPlatform("WINGA");
                }
                dismiss();
            }

            @Override
            public void onError(int code, String message, Void v, Throwable e) {
            }

            @Override
            public void onCancel() {
                // 取消登录
                LogUtil.d("WA_INTERFACE_4.3.0", "WA登录取消，LoginDialog：" + (dismissOnCancel ? "dismiss" : "show"));
                if (dismissOnCancel) {
                    dismiss();
                } else {
                    show();
                }
            }
        });
    }

    /**
     * Decision table: with no saved platform and getAutoGuestLogin() equal to 0, a guest login
     * runs even when autoLogin is off. With autoLogin off, or no saved platform otherwise, the
     * dialog is shown. With autoLogin on and a saved platform, that platform is reused if still
     * enabled; "WINGA" uses the stored token and any other platform goes through loginTypeManager.
     */
    private void autoLogin() {
        // Sets the policy views first, so that whichever path shows the dialog, it opens in the
        // right state.
        checkPolicyState();

        String loginType = loginSession.getLastLoginPlatform();
        boolean isManualLogin = StringUtil.isEmpty(loginType);

        boolean isAutoLoginOn = settings.autoLogin;
        // Only logged and tracked; it does not itself show or hide anything.
        boolean shouldShowWindow = !isAutoLoginOn || isManualLogin;

        if (!isAutoLoginOn || isManualLogin) {
            if (isManualLogin && WASdkOnlineParameter.getInstance().getClientParameter().getAutoGuestLogin() == 0) {
                shouldShowWindow = false;
                LogUtil.i(LogTags.TAG, "新用户游客登录");
                loginTypeManager.login("GUEST", cacheLoginCallback);
            } else {
                hideLoading();
                showOnMainThread();
            }
        } else {
            LogUtil.i(LogTags.TAG, "登录方式缓存自动登录："+loginType);
            // A saved platform that is no longer enabled is discarded, and the user picks a login
            // from the dialog.
            if (!WASdkLogin.getInstance().isLoginPlatformOn(loginType)) {
                WASdkLogin.getInstance().clearLoginCache();
                showOnMainThread();
                shouldShowWindow = true;
            } else {
                if ("WINGA".equals(loginType)) {
                    String token = loginSession.getToken();
                    loginWithCachedToken(cacheLoginCallback, token);
                    shouldShowWindow = false;
                } else {
                    loginTypeManager.login(loginType, cacheLoginCallback);
                    shouldShowWindow = false;
                }
            }
        }
        LogUtil.d(LogTags.TAG,"展示登录框登录:"+shouldShowWindow);
        LoginTrack.getInstance().ghwShowLoginWindow(getAppContext(), shouldShowWindow, WASdkLogin.getInstance().getLoginTypeSize());
    }

    private void checkPolicyState() {
        // Three cases. No policy URL hides both the page and the agree row and forces agreement to
        // true, so login is not blocked. A URL with a changed time shows the full policy page. A
        // URL with an unchanged time shows only the agree checkbox row.
        boolean showPolicy = !TextUtils.isEmpty(policyUrl);
        boolean isPolicyUpdated = !TextUtils.equals(onlinePolicyTime, savedPolicyTime);

        if (showPolicy && isPolicyUpdated) {
            updatePolicyVisibility(true, true);
        } else if (showPolicy && !isPolicyUpdated) {
            updatePolicyVisibility(false, true);
        } else {
            updatePolicyVisibility(false, false);
            settings.agreePolicy = true;
        }
    }

    private void showOnMainThread() {
        // Dialog.show must run on the UI thread, and this is reached from login callbacks.
        MainThreadDispatcher.getInstance().post(this::show);
    }

    private void setupWindow(Context context) {
        setContentView(R.layout.wa_sdk_dialog_login);
        Resources resources = getContext().getResources();
        float screenWidth = resources.getDisplayMetrics().widthPixels;
        float screenHeight = resources.getDisplayMetrics().heightPixels;
        boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The width is 90% of the screen's shorter side in either orientation. For example,
        // 1080×2340 in portrait gives 972px, and 2340×1080 in landscape uses the height, also
        // 972px.
        if (isPortrait) {
            layoutParams.width = (int) (screenWidth * 0.9F);
        } else {
            layoutParams.width = (int) (screenHeight * 0.9F);
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        initData(context);
        initViews(context);
    }

    /**
     * Unchecks agreement and leaves the policy page for the checkbox row, so login stays blocked
     * until the box is ticked; the tracking value is 0 for reject and 1 for agree.
     */
    private void onRejectClick(View v) {
        privacyCheckBox.setChecked(false);
        updatePolicyVisibility(false, true);
        LoginTrack.getInstance().ghwPrivacyClick(getAppContext(), 0);
    }

    private void onPrivacyLinkOneClick(Context context, View v) {
        WebLinkDialog.open(context, context.getString(R.string.i_have_read_and_agree_to_the_policy_2), policyUrl);
    }

    private void onLoginClick(View v) {
        // With loginWithCacheCheck(false, …), the cache is never tried, so this always goes
        // straight to the privacy login.
        if (settings.agreePolicy) {
            loginWithCacheCheck(false, entryTag, callback);
        } else {
            Toast.makeText(getContext(), R.string.please_agree_to_the_policy_first, Toast.LENGTH_SHORT).show();
        }
    }

    private void onReadPrivacyClick(Context context, View v) {
        WebLinkDialog.open(context, context.getString(R.string.i_have_read_and_agree_to_the_policy_2), policyUrl);
    }

    private void onPrivacyCheckChanged(CompoundButton buttonView, boolean isChecked) {
        settings.agreePolicy = isChecked;
        configPrefs.saveBoolean("agree_privacy_and_cookie_policy_time", isChecked);
    }

    private void updateLinkLayout(final TextView tv_privacy1, final TextView tv_privacy2) {
        Paint paint = tv_privacy1.getPaint();
        paint.setTextSize(tv_privacy1.getTextSize());
        // Measures the whole link text at the view's own text size to decide whether it fits on
        // the first link view.
        int textWidth = (int) paint.measureText(getContext().getResources().getText(R.string.i_have_read_and_agree_to_the_policy_2).toString());
        int parentWidth = tv_privacy1.getWidth();
        // Before the first layout the width is 0, and no choice is made; for example, text of
        // 620px in a 540px view switches to tv_privacy2.
        if (parentWidth != 0) {
            if (textWidth > parentWidth) {
                tv_privacy1.setVisibility(View.GONE);
                tv_privacy2.setVisibility(View.VISIBLE);
            } else {
                tv_privacy1.setVisibility(View.VISIBLE);
                tv_privacy2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Given to the token-login loading dialog so that cancelling it also cancels the running login
     * task.
     */
    private void cancelLoginTask(DialogInterface dialog) {
        if (loginTask != null && !loginTask.isCancelled()) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    /**
     * A dialog's context may be a ContextWrapper around the activity, so one level of unwrapping
     * is tried before throwing.
     */
    public Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            Context baseContext = wrapper.getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        throw new RuntimeException("Unable to get Activity.");
    }

    public LoginDialog(Context context) {
        this(context, R.style.WASdkWaUiDialogTheme);
    }

    private void onAgreeClick(View v) {
        privacyCheckBox.setChecked(true);
        updatePolicyVisibility(false, true);
        LoginTrack.getInstance().ghwPrivacyClick(getAppContext(), 1);
    }

    private void updatePolicyVisibility(boolean showPolicy, boolean showAgreeButton) {
        // The policy page and the top layout are never visible together; the more-entrance button
        // and the agree row appear only while the page is hidden, the button only when
        // loginTypeManager reports more types.
        agreePage.setVisibility(showPolicy ? View.VISIBLE : View.GONE);
        topLayout.setVisibility(showPolicy ? View.GONE : View.VISIBLE);
        loginTypeManager.setLoginTypesVisible(!showPolicy);
        moreEntrance.setVisibility(!showPolicy && loginTypeManager.hasMoreLoginTypes() ? View.VISIBLE : View.GONE);
        agreeButtonLayout.setVisibility(showPolicy || !showAgreeButton ? View.GONE : View.VISIBLE);
    }

    private void onPrivacyLinkTwoClick(Context context, View v) {
        WebLinkDialog.open(context, context.getString(R.string.i_have_read_and_agree_to_the_policy_2), policyUrl);
    }

    private Context getAppContext() {
        return WASdkProperties.getInstance().getApplicationContext();
    }

    /**
     * The dialog is created here but appears only if startLogin's flow decides to show it; a
     * silent login never displays it.
     */
    public static void showLoginDialog(final Activity activity, boolean isAutoLogin, final String entryTag, final WACallback callback) {
        LoginTrack.getInstance().ghwCallLoginUI(WASdkProperties.getInstance().getApplicationContext(), WASdkLogin.getInstance().getLoginTypeSize());
        LoginDialog dialog = new LoginDialog(activity);
        dialog.setOnShowListener(dialog1 -> LoginDialog.onShowLoginSuccess(dialog1));
        dialog.startLogin(isAutoLogin, entryTag, callback);
    }

    private static void onShowLoginSuccess(DialogInterface dialog) {
        LoginTrack.getInstance().ghwShowLoginWindowSuccess(WASdkProperties.getInstance().getApplicationContext());
    }

    public static void showDismissableLogin(final Activity activity, final String entryTag, final WACallback callback) {
        // Passing true makes cancellation close the dialog and lets a cached "WINGA" token be
        // tried first.
        new LoginDialog(activity).loginWithCacheCheck(true, entryTag, callback);
    }

    public LoginDialog(Context context, int style) {
        super(context, style);
        // Building the window in the constructor ensures every field and view exists before any
        // public entry method runs.
        setupWindow(context);
    }

    public void loginWithCacheCheck(boolean dismissOnCancel, String entryTag, WACallback callback) {
        boolean shouldUseCache = true;
        this.dismissOnCancel = dismissOnCancel;
        this.entryTag = entryTag;
        this.callback = callback;

        loginTypeManager.setEntryTag(entryTag);
        if (dismissOnCancel) {
            // The dismissable path always turns autoLogin on, so a successful login here saves its
            // platform for next time.
            settings.autoLogin = true;
        }
        setCanceledOnTouchOutside(false);

        if (this.dismissOnCancel) {
            String loginType = loginSession.getLastLoginPlatform();
            String token = loginSession.getToken();
            // Because shouldUseCache starts as true, this reduces to: the last platform is "WINGA"
            // and a token exists; otherwise the flow falls through to the privacy login.
            shouldUseCache &= "WINGA".equals(loginType) && !StringUtil.isEmpty(token);
            if (shouldUseCache) {
                loginWithCachedToken(cacheLoginCallback, token);
                return;
            }
        }

        launchPrivacyLogin();
    }

    @Override
    public void dismiss() {
        // After a successful login, loginSucceeded is already true, so no cancel is reported; any
        // other close reports onCancel once per dismiss.
        super.dismiss();
        if (!loginSucceeded && callback != null) {
            callback.onCancel();
        }
        // Releases the login-type manager and cancels a pending token login, so no callbacks
        // arrive after the dialog is gone.
        loginTypeManager.release();
        if (loginTask != null && !loginTask.isCancelled()) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    @Override
    public void show() {
        super.show();
        // Marks the current policy URL and time as seen; this is what later makes checkPolicyState
        // treat the policy as unchanged.
        configPrefs.saveString("privacy_and_cookie_policy", policyUrl);
        configPrefs.saveString("privacy_and_cookie_policy_time", onlinePolicyTime);
    }

    public void startLogin(final boolean isAutoLogin, final String entryTag, final WACallback listener) {
        this.entryTag = entryTag;
        callback = listener;
        settings.autoLogin = isAutoLogin;
        loginTypeManager.setEntryTag(entryTag);
        setCanceledOnTouchOutside(false);

        // When login types are already known, the server query is skipped and the decision is made
        // at once.
        if (!loginTypeManager.needQueryLoginType()) {
            autoLogin();
            return;
        }

        showLoading();
        LoginTrack.getInstance().ghwInitiatedLoginWay(getActivity());
        WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
            @Override
            public void onSuccess(int code, String message, WASdkLoginTypeResult result) {
                hideLoading();
                // Tracking records the number of types on success, the error code on failure and
                // "-100" on cancel.
                LoginTrack.getInstance().ghwPostLoginWay(getActivity(), result.getData().size() + "");
                loginTypeManager.setLoginTypes(result.getData());
                autoLogin();
            }

            @Override
            public void onError(int code, String message, WASdkLoginTypeResult v, Throwable e) {
                LoginTrack.getInstance().ghwPostLoginWay(getActivity(), code + "");
                hideLoading();
                // On query failure or cancel the dialog is never shown; the caller gets the error
                // with null result and throwable.
                if (listener != null) {
                    listener.onError(code, message, null, null);
                }
            }

            @Override
            public void onCancel() {
                LoginTrack.getInstance().ghwPostLoginWay(getActivity(), "-100");
                hideLoading();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * In both call sites the callback is cacheLoginCallback, so each failure reported here also
     * logs out and clears the login cache.
     */
    private void loginWithCachedToken(WACallback callback, String token) {
        // The loading dialog is cancellable, and cancelling it aborts the token login through
        // cancelLoginTask.
        showLoadingDialog(dialog -> cancelLoginTask(dialog));
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getContext(), "WINGA");
        loginTask = AccountApi.getInstance().loginByToken(token, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<String> result) {
                hideLoading();
                // A null result or an unparseable login result both count as failure with code
                // 400, then fall back to the privacy login or this dialog depending on
                // dismissOnCancel.
                if (result == null) {
                    LogUtil.e(LogTags.TAG, "Login failed, result is null: " + message);
                    Toast.makeText(getContext(), R.string.wa_sdk_login_faild, Toast.LENGTH_SHORT).show();
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-1", "Login failed, result is null. code:" + code + ", message:" + message);
                    callback.onError(400, "result is null", null, null);
                    if (dismissOnCancel) {
                        launchPrivacyLogin();
                    } else {
                        showOnMainThread();
                    }
                    return;
                }
                WALoginResult loginResult = AccountApi.getInstance().parseLoginResult("WINGA", result.getData());
                if (loginResult == null) {
                    LogUtil.e(LogTags.TAG, "Login failed, loginResult is null: " + message);
                    Toast.makeText(getContext(), R.string.wa_sdk_login_faild, Toast.LENGTH_SHORT).show();
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-1", "Login failed, loginResult is null. code: " + code + ", message:" + message);
                    callback.onError(400, "loginResult is null", null, null);
                    if (dismissOnCancel) {
                        launchPrivacyLogin();
                    } else {
                        showOnMainThread();
                    }
                    return;
                }
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "200");
                callback.onSuccess(code, message, loginResult);
            }

            @Override
            public void onError(int code, String message, WAResult<String> v, Throwable e) {
                hideLoading();
                StringBuilder messageStr;
                // Codes 4036, 4057 and 4058 share the wrong account or password toast; any other
                // code shows the generic login-failed text with the code and any server message.
                switch (code) {
                    case 4036:
                    case 4057:
                    case 4058:
                        Toast.makeText(getContext(), getContext().getString(R.string.wa_sdk_incorrect_account_or_password) + " (" + code + ")", Toast.LENGTH_LONG).show();
                        break;
                    case 4033:
                        // 验证码错误
                        Toast.makeText(getContext(), R.string.wa_sdk_incorrect_verification_code, Toast.LENGTH_LONG).show();
                        break;
                    case -402:
                        // 网络错误
                        Toast.makeText(getContext(), R.string.wa_sdk_network_error, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        messageStr = new StringBuilder();
                        messageStr.append(getContext().getString(R.string.wa_sdk_login_failed)).append("(").append(code).append(")");
                        if (!TextUtils.isEmpty(message)) {
                            messageStr.append(":").append(message);
                        }
                        Toast.makeText(getContext(), messageStr.toString(), Toast.LENGTH_LONG).show();
                        break;
                }
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "400", "code:" + code + " , message:" + message);
                // The error is reported before the fallback UI appears, so the cache is already
                // cleared when the user chooses again.
                callback.onError(code, message, null, e);
                if (dismissOnCancel) {
                    launchPrivacyLogin();
                } else {
                    showOnMainThread();
                }
            }

            @Override
            public void onCancel() {
                hideLoading();
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-100");
                // A cancel reports onCancel without showing this dialog or the privacy login.
                callback.onCancel();
            }
        });
    }

    private void showLoadingDialog(DialogInterface.OnCancelListener listener) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null, true, false, listener);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            // Clearing the field lets the next showLoading create a fresh dialog.
            loadingDialog = null;
        }
    }

    private void notifyLoginSuccess(int code, String message, WALoginResult result) {
        // Set before dismiss so that dismiss does not also report onCancel.
        loginSucceeded = true;
        if (callback != null) {
            callback.onSuccess(code, message, result);
        }
        // Expects a non-null result when autoLogin is on, because its platform is saved as the
        // next automatic login choice.
        if (settings.autoLogin) {
            loginSession.saveLastLoginPlatform(result.getPlatform());
        }
        dismiss();
    }
}
