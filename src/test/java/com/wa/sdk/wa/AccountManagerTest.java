/*
 * Exercises the account manager the game opens, under Robolectric, with WAServer's account, SMS
 * and web login routes as the backend. Each test starts from a fresh guest login and keeps the
 * guest's user id, so the server record can be checked after each step. openManager builds the
 * started intent into a WAAccountActivity and waits until the bound accounts are loaded. row,
 * shownId and button then read one platform's row from the list. The manager's result reaches the
 * game through returnFromManager, and game events are read with event().
 */
package com.wa.sdk.wa;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.cocos2dx.javascript.GameTestSupport.awaitStarted;
import static org.cocos2dx.javascript.GameTestSupport.event;
import static org.cocos2dx.javascript.GameTestSupport.startGame;
import static org.cocos2dx.javascript.GameTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;
import com.wa.sdk.weblogin.CustomTabLoginActivity;
import com.wa.server.AccountRoutes;
import com.wa.server.LoginWindowRoutes;
import com.wa.server.WebLoginRoutes;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.WingLogin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

/** The account manager opened from the game: bound accounts, bind, unbind, new account, switch. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private AppActivity activity;
    /**
     * The intent the game started the manager with; returnFromManager uses it to address the
     * result.
     */
    private ShadowActivity.IntentForResult started;
    private WAAccountActivity manager;
    private String userId;

    @Before
    public void loginAsGuest() throws Exception {
        // Drops every GUEST: key from the server's account map, so the guest login below starts
        // without mappings left by earlier tests.
        AccountRoutes.accounts().keySet().removeIf(account -> account.startsWith("GUEST:"));
        activity = startGame();
        AppActivity.bootUp();
        WingLogin.anonymousLogin();
        userId = event().getString("userid");
    }

    /** As the game opens it; returns once the bound accounts are shown (the buttons enabled). */
    private void openManager() throws Exception {
        WingLogin.openAccountManager();
        started = awaitStarted(activity);
        manager = Robolectric.buildActivity(WAAccountActivity.class, started.intent).setup().get();
        // The list is filled after a server reply; a known platform's row with an enabled button
        // shows that it has loaded.
        await(() -> row("GOOGLE") != null && button("GOOGLE").isEnabled());
    }

    /** The platform's row as the list shows it now, scrolled to it. */
    private View row(String platform) {
        ListView list = manager.findViewById(R.id.wa_sdk_lv_account_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (platform.equals(((WASdkLoginType) adapter.getItem(i)).getPlatform())) {
                // A ListView only has child views for visible rows, so the row is scrolled into
                // view first. The child index is the position minus the first visible one:
                // position 7 with 5 first visible gives child 2.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // Returns null when no row matches, which openManager's wait treats as not yet loaded.
        return null;
    }

    private String shownId(String platform) {
        return ((TextView) row(platform).findViewById(R.id.wa_sdk_tv_item_bind_account_id)).getText().toString();
    }

    private Button button(String platform) {
        // Every row's action button uses this same id, whatever the platform.
        return row(platform).findViewById(R.id.wa_sdk_btn_facebook_bind);
    }

    /** Hands the manager's result back to the game's activity, as the system does when it closes. */
    private void returnFromManager() throws Exception {
        // Waits for the manager to finish, then hands its result code and data to the game as the
        // system would on close.
        await(() -> manager.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(manager).getResultCode(),
                shadowOf(manager).getResultIntent());
    }

    /** The number (with its dialing code) that the server sent a code to. */
    private static String sentTo(String mobile) throws Exception {
        // Server keys are full numbers with the dialing code, so the sent number is found by its
        // suffix; callers then look the code up by that full key.
        await(() -> LoginWindowRoutes.smsCodes().keySet().stream().anyMatch(k -> k.endsWith(mobile)));
        return LoginWindowRoutes.smsCodes().keySet().stream().filter(k -> k.endsWith(mobile)).findFirst().get();
    }

    private JSONObject accounts() {
        // Returns null while the user's record has no accounts object.
        return AccountRoutes.users().get(userId).optJSONObject("accounts");
    }

    @Test
    public void listsBindsAndUnbindsThirdPartyAccounts() throws Exception {
        // Plants a bound account in both server tables, the user's record and the account index,
        // before the manager loads.
        accounts().put("FACEBOOK", "fb_listed");
        AccountRoutes.accounts().put("FACEBOOK:fb_listed", userId);
        openManager();
        assertEquals("fb_listed", shownId("FACEBOOK"));
        assertEquals(manager.getString(R.string.wa_sdk_unbind), button("FACEBOOK").getText().toString());
        assertEquals(manager.getString(R.string.wa_sdk_account_unbound), shownId("GOOGLE"));

        // Tapping an unbound row's button binds it; the wait needs both the server record and the
        // row to show the new id.
        tap(button("GOOGLE"));
        await(() -> accounts().has("GOOGLE") && shownId("GOOGLE").equals(accounts().optString("GOOGLE")));
        assertEquals("BindAccountSuccess", event().getString("eventName"));
        // The first reward recorded for the user is for the platform just bound.
        assertEquals("GOOGLE", AccountRoutes.users().get(userId).getJSONArray("rewards").getString(0));
        // the bound-account cache follows the bind
        await(() -> {
            List<WAAccount> cached = WASdkLogin.getInstance().getLoginSession().getBoundAccount();
            return cached != null && cached.stream().anyMatch(a -> "GOOGLE".equals(a.getPlatform()));
        });

        // The same button on a bound row unbinds; the server drops the entry first, then the row
        // returns to unbound.
        tap(button("FACEBOOK"));
        await(() -> !accounts().has("FACEBOOK"));
        await(() -> shownId("FACEBOOK").equals(manager.getString(R.string.wa_sdk_account_unbound)));
    }

    @Test
    public void bindsAWebPlatformThroughItsLoginPage() throws Exception {
        // Clears the partner users, so the uid read after login belongs to this bind.
        WebLoginRoutes.partnerUsers().clear();
        openManager();
        // Web platforms bind through a login activity, which in turn opens the browser on a login
        // page.
        tap(button("GHG_INTEGRATION"));
        ShadowActivity.IntentForResult login = awaitStarted(manager);
        ActivityController<CustomTabLoginActivity> tab = Robolectric.buildActivity(CustomTabLoginActivity.class, login.intent).setup();
        ShadowActivity.IntentForResult browser = awaitStarted(tab.get());
        // the browser follows the page to its redirect, which comes back to the tab activity
        HttpURLConnection page = (HttpURLConnection) new URL(browser.intent.getData().toString()).openConnection();
        // Redirects are not followed, so the Location header yields the callback URL the browser
        // would return to.
        page.setInstanceFollowRedirects(false);
        // Pause, the browser result, the new intent and resume follow the order in which the
        // system returns from a browser.
        tab.pause();
        shadowOf(tab.get()).receiveResult(browser.intent, Activity.RESULT_CANCELED, null);
        tab.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        tab.resume();
        // The login activity's result goes back to the manager, which completes the bind.
        shadowOf(manager).receiveResult(login.intent, shadowOf(tab.get()).getResultCode(), shadowOf(tab.get()).getResultIntent());

        String uid = WebLoginRoutes.partnerUsers().get("GHG");
        await(() -> uid.equals(accounts().optString("GHG_INTEGRATION")) && shownId("GHG_INTEGRATION").equals(uid));
        assertEquals("BindAccountSuccess", event().getString("eventName"));
    }

    @Test
    public void bindsMobileWithTheIssuedCode() throws Exception {
        openManager();
        tap(button("WINGA"));
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindDialog);
        // Four varying digits on a fixed prefix keep the number fresh between runs.
        String mobile = String.valueOf(5550000 + System.nanoTime() % 10000);
        ((TextView) bind.findViewById(R.id.wa_edt_mobile)).setText(mobile);
        tap(bind.findViewById(R.id.wa_btn_send_sms_code));
        String fullMobile = sentTo(mobile);
        String code = LoginWindowRoutes.smsCodes().get(fullMobile);

        TextView codeEdit = bind.findViewById(R.id.wa_edt_sms_code);
        // Enters a code that cannot match the issued one, choosing a different value when the
        // issued code is all zeros.
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        tap(bind.findViewById(R.id.wa_btn_bind_mobile));
        String incorrect = manager.getString(R.string.wa_sdk_incorrect_verification_code);
        // A wrong code shows a toast and keeps the dialog open with nothing saved.
        await(() -> incorrect.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isShowing());
        assertFalse(AccountRoutes.users().get(userId).has("mobile"));

        codeEdit.setText(code);
        tap(bind.findViewById(R.id.wa_btn_bind_mobile));
        // The right code closes the dialog, and the server stores the full number with its dialing
        // code.
        await(() -> !bind.isShowing());
        assertEquals(fullMobile, AccountRoutes.users().get(userId).getString("mobile"));
        // drawn again, the row still shows the bound mobile
        assertEquals(fullMobile, shownId("WINGA"));
        assertEquals(manager.getString(R.string.wa_sdk_unbind), button("WINGA").getText().toString());
        assertEquals("BindAccountSuccess", event().getString("eventName"));
    }

    @Test
    public void newAccountAndSwitchEachChangeTheLogin() throws Exception {
        openManager();
        // Creating a new account asks for confirmation first.
        tap(manager.findViewById(R.id.wa_sdk_btn_account_create));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The manager finishes on its own; its result makes the game report the change and move to
        // a new user id.
        returnFromManager();
        assertEquals("LoginAccountChanged", event().getString("eventName"));
        String created = WASdkProperties.getInstance().getUserId();
        assertNotEquals(userId, created);

        openManager();
        tap(manager.findViewById(R.id.wa_sdk_btn_account_switch));
        // Switching opens a login dialog instead of finishing; the privacy box must be agreed
        // before a mobile login.
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        Dialog login = ShadowDialog.getLatestDialog();
        tap(login.findViewById(R.id.wa_sdk_tv_privacy_agree));
        String mobile = String.valueOf(5560000 + System.nanoTime() % 10000);
        ((TextView) login.findViewById(R.id.wa_edt_login_mobile)).setText(mobile);
        // Sends the code, then enters the one the server issued for that number.
        tap(login.findViewById(R.id.wa_btn_send_code_mobile_login));
        ((TextView) login.findViewById(R.id.wa_edt_code_mobile_login)).setText(LoginWindowRoutes.smsCodes().get(sentTo(mobile)));
        tap(login.findViewById(R.id.wa_btn_login_mobile));
        // A login with a fresh mobile number lands on yet another user.
        returnFromManager();
        assertEquals("LoginAccountChanged", event().getString("eventName"));
        assertNotEquals(created, WASdkProperties.getInstance().getUserId());
    }
}
