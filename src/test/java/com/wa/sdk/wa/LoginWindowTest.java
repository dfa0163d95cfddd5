/*
 * Exercises the login window from the game's side under Robolectric with a local WAServer. Each
 * test opens the window the way the game does, through AppActivity.startWingLoginUi or WingLogin,
 * then clicks and types into the dialog. Outcomes are read from the scripts the bridge would
 * evaluate, from the toasts and from the server's records. The server supplies the login types,
 * the tracking events, the SMS codes and the account table, which tests either check against or
 * fill in beforehand. Consent to the privacy policy gates every login path, and a WINGA login
 * leaves a token that lets the next start log in without the window.
 */
package com.wa.sdk.wa;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.cocos2dx.javascript.GameTestSupport.awaitEvent;
import static org.cocos2dx.javascript.GameTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.server.AccountRoutes;
import com.wa.server.LoginWindowRoutes;
import com.wa.server.TrackRoutes;
import com.wa.server.WAServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.WingLogin;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login window and the WINGA account login, from the game's calls to the events it
 * receives, against the WA server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginWindowTest {

    private Activity activity;

    @Before
    public void start() throws Exception {
        WAServer.start();
        // The bridge's list is static and outlives a test in the same sandbox, so it is emptied
        // before the game activity can add to it.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(activity, "wa_sdk_config");
        // Waits for the stored privacy policy setting, so the window only opens once the SDK has
        // its start-up config.
        await(() -> !prefs.getString("online_privacy_and_cookie_policy", "").isEmpty());
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private LoginDialog openWindow() throws Exception {
        AppActivity.startWingLoginUi();
        // Opening is asynchronous; the window counts as open once the latest dialog is a
        // LoginDialog that is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    private static int loginDialogsShown() {
        int count = 0;
        // getShownDialogs keeps every dialog shown during the test, closed ones included, so this
        // count grows only when a new LoginDialog appears.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoginDialog) count++;
        }
        return count;
    }

    /** The first event of that name that reached the server after the first n, or null. */
    private static JSONObject tracked(String name, int n) {
        JSONArray events = TrackRoutes.events();
        // Starting at n skips events that were already on the server before the step under test;
        // with n = 3, scanning begins at index 3.
        for (int i = n; i < events.length(); i++) {
            if (name.equals(events.optJSONObject(i).optString("event"))) return events.optJSONObject(i);
        }
        return null;
    }

    @Test
    public void windowShowsServerTypesAndConsentGatesLogin() throws Exception {
        // Counts the events tracked before the window opens, so tracked only looks at what this
        // window sends.
        int seen = TrackRoutes.events().length();
        LoginDialog dialog = openWindow();
        // a policy newer than the one seen: the policy page first, the login types hidden
        assertTrue(dialog.findViewById(R.id.wa_page_agree_policy).isShown());
        assertFalse(dialog.findViewById(R.id.wa_recv_login_types).isShown());

        // Rejecting hides the policy page and shows the login types, but consent is still missing,
        // so the taps further down are refused.
        tap(dialog.findViewById(R.id.wa_sdk_tv_privacy_reject));
        RecyclerView types = dialog.findViewById(R.id.wa_recv_login_types);
        // Lets the RecyclerView lay out its items before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // GUEST, GOOGLE, FACEBOOK, VK, GHG_INTEGRATION; WINGA is the mobile page and the "more"
        // account login, not an item
        assertEquals(5, types.getAdapter().getItemCount());
        TextView first = types.getChildAt(0).findViewById(R.id.wa_sdk_tv_name);
        assertEquals("GUEST", first.getText().toString());
        assertTrue(dialog.findViewById(R.id.wa_layout_mobile_login).isShown());
        assertTrue(dialog.findViewById(R.id.wa_btn_more_entrance).isShown());
        // the window tells the server how many login ways it had (the server's six)
        await(() -> tracked("ghw_show_login_window", seen) != null);
        // The count is six here against five items above, because WINGA counts as a login way
        // without having an item.
        assertEquals(6, new JSONObject(tracked("ghw_show_login_window", seen).getString("context")).getInt("loginWayCount"));

        String agreeFirst = activity.getString(R.string.please_agree_to_the_policy_first);
        tap(types.getChildAt(0));
        assertEquals(agreeFirst, ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next assertion see a new toast from the next tap rather
        // than the earlier one.
        ShadowToast.reset();
        type(dialog, R.id.wa_edt_login_mobile, "2025550100");
        type(dialog, R.id.wa_edt_code_mobile_login, "123456");
        tap(dialog.findViewById(R.id.wa_btn_login_mobile));
        assertEquals(agreeFirst, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(dialog.findViewById(R.id.wa_btn_more_entrance));
        assertEquals(agreeFirst, ShadowToast.getTextOfLatestToast());
        // None of the refused taps sent anything to the game.
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());

        tap(dialog.findViewById(R.id.wa_layout_btn_agree_policy));
        tap(types.getChildAt(0));
        // After consent, the same GUEST item logs in and the game receives SuccessLogin.
        JSONObject event = awaitEvent(1);
        assertEquals("SuccessLogin", event.getString("eventName"));
        assertEquals("GUEST", event.getString("platform"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mobileLoginWithTheSentCodeThenCachedLoginWithoutWindow() throws Exception {
        LoginDialog dialog = openWindow();
        tap(dialog.findViewById(R.id.wa_sdk_tv_privacy_agree));
        // the device's country (US) comes first
        String mobile = "1" + "2025550100";
        type(dialog, R.id.wa_edt_login_mobile, "2025550100");
        tap(dialog.findViewById(R.id.wa_btn_send_code_mobile_login));
        await(() -> LoginWindowRoutes.smsCodes().containsKey(mobile));
        String code = LoginWindowRoutes.smsCodes().get(mobile);

        // Swapping the first digit (0 for a leading 9, otherwise 9, so "481207" becomes "981207")
        // makes a code that differs from the one issued.
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        type(dialog, R.id.wa_edt_code_mobile_login, wrong);
        tap(dialog.findViewById(R.id.wa_btn_login_mobile));
        String incorrect = activity.getString(R.string.wa_sdk_incorrect_verification_code);
        await(() -> incorrect.equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the window open for another try.
        assertTrue(dialog.isShowing());

        type(dialog, R.id.wa_edt_code_mobile_login, code);
        tap(dialog.findViewById(R.id.wa_btn_login_mobile));
        JSONObject event = awaitEvent(1);
        assertEquals("SuccessLogin", event.getString("eventName"));
        assertEquals("WINGA", event.getString("platform"));
        // The account from the mobile login reports a bound mobile as "1".
        assertEquals("1", event.getString("isBindMobile"));
        String userId = event.getString("userid");
        assertFalse(dialog.isShowing());

        // the next start logs the remembered WINGA account in with its token, no window
        int shown = loginDialogsShown();
        AppActivity.startWingLoginUi();
        JSONObject again = awaitEvent(2);
        assertEquals("SuccessLogin", again.getString("eventName"));
        // The same user id as the mobile login shows that the remembered account was used.
        assertEquals(userId, again.getString("userid"));
        // No LoginDialog was shown during the cached login.
        assertEquals(shown, loginDialogsShown());
    }

    @Test
    public void wingaLoginWithoutTokenOpensTheAccountLoginPage() throws Exception {
        // Puts an account straight into the server's user table with an email, a password and no
        // linked accounts, giving the account page someone to log in.
        AccountRoutes.users().put("900001", new JSONObject().put("userId", "900001")
                .put("email", "player@example.com").put("password", "secret12").put("accounts", new JSONObject()));

        // With no WINGA token stored, wingaLogin opens the account login page, which is recognised
        // by its account field.
        WingLogin.wingaLogin();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.wa_edt_account) != null);
        Dialog page = ShadowDialog.getLatestDialog();
        type(page, R.id.wa_edt_account, "player@example.com");
        type(page, R.id.wa_edt_password, "wrong-pass");
        tap(page.findViewById(R.id.wa_btn_account_login));
        // The expected toast for the wrong password is the resource text followed by " (4036)".
        String incorrect = activity.getString(R.string.wa_sdk_incorrect_account_or_password) + " (4036)";
        await(() -> incorrect.equals(ShadowToast.getTextOfLatestToast()));

        type(page, R.id.wa_edt_password, "secret12");
        tap(page.findViewById(R.id.wa_btn_account_login));
        JSONObject event = awaitEvent(1);
        assertEquals("SuccessLogin", event.getString("eventName"));
        assertEquals("900001", event.getString("userid"));
        assertEquals("WINGA", event.getString("platform"));
        assertFalse(page.isShowing());
        // The token sent to the game matches the one AccountApi keeps in its login session.
        assertEquals(event.getString("token"), AccountApi.getInstance().getLoginSession().getToken());
    }
}
