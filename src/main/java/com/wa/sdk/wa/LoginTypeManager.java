/*
 * Builds the login-type part of the login window from a list of WASdkLoginType entries, which come
 * either from WASdkLogin's cache at construction or from a later setLoginTypes call. Entries with
 * platform "WINGA" are not shown in the list; they only set a flag that makes the mobile login
 * view visible and that hasMoreLoginTypes reports. Every other entry goes into the
 * ThirdLoginAdapter, and a click on one runs onLoginTypeClicked. That method checks the policy
 * consent shared through LoginPageCallback, logs in through WAUserProxy, then hands success to the
 * listener from setOnLoginListener or shows a failure toast.
 */
package com.wa.sdk.wa;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The login types of the login window: the server's list (GUEST, third-party and web platforms) in
 * a ThirdLoginAdapter, and WINGA, the SDK's own account, as the mobile login page plus the "more"
 * account login.
 */
public class LoginTypeManager {

    private final LoginDialog dialog;
    private final LoginPageCallback settings;
    private final RecyclerView typeList;
    private final ThirdLoginAdapter adapter = new ThirdLoginAdapter();
    private final MobileLoginView mobileLoginView;
    /**
     * Set through setOnLoginListener; while it is null, a successful login from the list reaches
     * no one.
     */
    private LoginDialogBase.LoginCallback loginListener;
    /**
     * Becomes true once any entry with platform WINGA has been seen, and nothing here resets it,
     * so it stays true across later setLoginTypes calls.
     */
    private boolean hasAccountLogin;
    /**
     * Becomes true on the first setLoginTypes call, including the one made from the constructor's
     * cache; needQueryLoginType returns its negation.
     */
    private boolean typesSet;
    private String entryTag;

    public LoginTypeManager(LoginDialog dialog, LoginPageCallback settings) {
        this.dialog = dialog;
        this.settings = settings;
        typeList = dialog.findViewById(R.id.wa_recv_login_types);
        typeList.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        typeList.setAdapter(adapter);
        adapter.setListener(loginType -> onLoginTypeClicked(loginType.getPlatform()));
        mobileLoginView = new MobileLoginView(dialog, settings);
        // Hidden until login types arrive; setLoginTypesVisible shows it only when WINGA was
        // offered.
        mobileLoginView.setLayoutVisible(false);
        // Types queried earlier in this run are used again.
        Collection<WASdkLoginType> cached = WASdkLogin.getInstance().getLoginTypeData();
        // A null or empty cache leaves typesSet false, so needQueryLoginType tells the caller to
        // ask the server.
        if (cached != null && !cached.isEmpty()) {
            // Copied into a new ArrayList because setLoginTypes takes a List while the cache is
            // only a Collection.
            setLoginTypes(new ArrayList<>(cached));
        }
    }

    public void setOnLoginListener(LoginDialogBase.LoginCallback listener) {
        loginListener = listener;
    }

    public void setOnAccountLoginListener(LoginDialogBase.LoginCallback listener) {
        // The mobile login view gets this listener's onLoginSuccess directly, so account logins
        // bypass loginListener.
        mobileLoginView.setLoginListener(listener::onLoginSuccess);
    }

    public void setEntryTag(String entryTag) {
        this.entryTag = entryTag;
    }

    public boolean needQueryLoginType() {
        return !typesSet;
    }

    /**
     * Entries are passed to adapter.addLoginType one at a time with no clearing first. Example:
     * GUEST, WINGA and one third-party platform give two rows in the list, and the mobile login
     * page becomes available.
     */
    public void setLoginTypes(List<WASdkLoginType> loginTypes) {
        typesSet = true;
        for (WASdkLoginType loginType : loginTypes) {
            if ("WINGA".equals(loginType.getPlatform())) {
                hasAccountLogin = true;
            } else {
                adapter.addLoginType(loginType);
            }
        }
        // One full refresh after all additions, then the list is shown, together with the mobile
        // page if WINGA was seen.
        adapter.notifyDataSetChanged();
        setLoginTypesVisible(true);
    }

    public void setLoginTypesVisible(boolean visible) {
        typeList.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The mobile page needs both a visible list and a WINGA entry, so hiding the list hides it
        // too.
        mobileLoginView.setLayoutVisible(visible && hasAccountLogin);
    }

    /**
     * The account (password) login behind "more" exists when the server offers WINGA.
     */
    public boolean hasMoreLoginTypes() {
        return hasAccountLogin;
    }

    public void login(String platform, WACallback callback) {
        WAUserProxy.login(dialog.getActivity(), platform, callback, null);
    }

    private void onLoginTypeClicked(String platform) {
        // Without the shared consent flag, no login request is sent; only a short toast appears.
        if (!settings.agreePolicy) {
            Toast.makeText(dialog.getContext(), R.string.please_agree_to_the_policy_first, Toast.LENGTH_SHORT).show();
            return;
        }
        login(platform, new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                if (loginListener != null) {
                    loginListener.onLoginSuccess(code, message, result);
                }
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                // The failure text is the localized message, the code in parentheses, then ':' and
                // the server message. Example: code 500 with message "timeout" gives
                // "...(500):timeout", while a null or empty message leaves just "...(500)".
                String text = dialog.getContext().getString(R.string.wa_sdk_login_failed) + "(" + code + ")"
                        + (message == null || message.isEmpty() ? "" : ":" + message);
                Toast.makeText(dialog.getContext(), text, Toast.LENGTH_LONG).show();
            }

            // A cancelled login gets no notice; nothing happens.
            @Override
            public void onCancel() {
            }
        });
    }

    public void release() {
        mobileLoginView.release();
    }
}
