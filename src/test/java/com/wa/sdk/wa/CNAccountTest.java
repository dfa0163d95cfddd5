/*
 * Drives the CN account centre end to end under Robolectric against a local WAServer. Each test
 * builds the game activity, waits for the SDK's start-up config, takes the WINGA user component
 * and logs in as a guest where it needs to. openCentre asks the component for the centre and
 * starts the requested activity by hand, while tap, type and warning walk the centre's pages by
 * clicking views on the main looper. Changes the centre reports reach one WAAccountCallback and
 * collect in a shared list, which the tests read after the centre finishes or a bind succeeds.
 */
package com.wa.sdk.wa;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;
import com.wa.server.LoginWindowRoutes;
import com.wa.server.WAServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.WingLogin;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The CN account centre through the WINGA user component, against the WA server stand-in:
 * the centre, the change warning, the account switch and the phone bind.
 */
@RunWith(RobolectricTestRunner.class)
public class CNAccountTest {

    private Activity activity;
    private WAIUser user;
    /**
     * Each callback below appends here in call order, so tests can check both how many changes
     * arrived and what each one was; every test gets a fresh instance, so the list starts empty.
     */
    private final List<Object> changes = new ArrayList<>();
    private final WAAccountCallback callback = new WAAccountCallback() {
        @Override
        public void onLoginAccountChanged(WALoginResult result) {
            changes.add(result);
        }

        @Override
        public void onBoundAccountChanged(boolean binding, WABindResult result) {
            // Bind changes are stored as text, so a successful WINGA bind becomes "true WINGA".
            changes.add(binding + " " + result.getPlatform());
        }

        @Override
        public void onRealNameAuthChanged(WAResult result) {
            changes.add(result);
        }
    };

    @Before
    public void start() throws Exception {
        WAServer.start();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(activity, "wa_sdk_config");
        // Waits until the SDK has stored the privacy policy setting from the server, so no test
        // starts before the start-up config has arrived.
        await(() -> !prefs.getString("online_privacy_and_cookie_policy", "").isEmpty());
        // The WINGA user component, cast to WAIUser so the tests can open the account centre
        // through it.
        user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
    }

    /** Lets the debounce of the login window's buttons pass, then clicks. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // performClick fires the listener even on a hidden view, so this check keeps the test to
        // views a player could actually see.
        assertTrue(view.isShown());
        view.performClick();
        // Runs the tasks the click posted, so the next page or dialog is in place when tap
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private String guestLogin() throws Exception {
        WingLogin.anonymousLogin();
        await(() -> WASdkProperties.getInstance().isLogin());
        return WASdkProperties.getInstance().getUserId();
    }

    /** Plays the system: starts the page that the SDK asked for. */
    private ActivityController<CNAccountActivity> openCentre() {
        user.openCNAccountManager(activity, callback);
        // Robolectric records the intent the SDK passed to startActivity but starts nothing, so
        // the test takes that intent and builds the activity from it below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CNAccountActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CNAccountActivity.class, intent).setup();
    }

    private static View page(Activity activity) {
        // Every centre page is shown inside this container, so lookups through it find the views
        // of whichever page is current.
        return activity.findViewById(R.id.wa_sdk_fl_cn_account_container);
    }

    /** From the centre through the change warning. */
    private static View warning(CNAccountActivity centre) {
        tap(page(centre).findViewById(R.id.wa_sdk_btn_cn_account_change));
        // The title bar showing the warning string proves that the change button opened the
        // warning page.
        assertEquals(centre.getString(R.string.wa_sdk_warning),
                ((TextView) page(centre).findViewById(R.id.tv_cn_user_titlebar_title)).getText().toString());
        return page(centre);
    }

    @Test
    public void centreOpensForALoggedInUserOnly() throws Exception {
        // Logging out first makes the refusal path run: the centre shows the not-logged-in toast
        // and finishes straight away.
        WAUserProxy.logout();
        CNAccountActivity refused = openCentre().get();
        assertEquals(activity.getString(R.string.wa_sdk_login_not_login_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        String userId = guestLogin();
        CNAccountActivity centre = openCentre().get();
        assertFalse(centre.isFinishing());
        TextView id = page(centre).findViewById(R.id.wa_sdk_tv_cn_account_id);
        // The expected text is the wa_sdk_cn_account_id format filled with the guest's user id.
        assertEquals(activity.getString(R.string.wa_sdk_cn_account_id, userId), id.getText().toString());
    }

    @Test
    public void switchingAccountReturnsTheNewLoginToTheCallback() throws Exception {
        String guest = guestLogin();
        CNAccountActivity centre = openCentre().get();
        View change = warning(centre).findViewById(R.id.btn_account_change_go_change);
        // The button starts disabled and is enabled only later, so the test asserts the first
        // state and then waits instead of tapping too early.
        assertFalse(change.isEnabled());
        await(change::isEnabled);
        tap(change);
        tap(page(centre).findViewById(R.id.wa_sdk_btn_cn_switch_login));

        // The switch opens the regular login window, which appears asynchronously, so the test
        // waits for it.
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog window = ShadowDialog.getLatestDialog();
        // Consent comes first; without it the login button would be refused.
        tap(window.findViewById(R.id.wa_sdk_tv_privacy_agree));
        type(window.getWindow().getDecorView(), R.id.wa_edt_login_mobile, "2025550111");
        tap(window.findViewById(R.id.wa_btn_send_code_mobile_login));
        // The server keys sent codes by the full number: the country code 1 followed by the typed
        // "2025550111".
        await(() -> LoginWindowRoutes.smsCodes().containsKey("12025550111"));
        type(window.getWindow().getDecorView(), R.id.wa_edt_code_mobile_login, LoginWindowRoutes.smsCodes().get("12025550111"));
        tap(window.findViewById(R.id.wa_btn_login_mobile));
        await(centre::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
        // Hands the centre's result to the game activity's onActivityResult, as the system would;
        // the callback receives its change only after this.
        shadowOf(activity).receiveResult(centre.getIntent(), shadowOf(centre).getResultCode(),
                shadowOf(centre).getResultIntent());
        // Exactly one change is expected, the login, with no bind or real-name callback alongside
        // it.
        assertEquals(1, changes.size());
        WALoginResult login = (WALoginResult) changes.get(0);
        assertEquals("WINGA", login.getPlatform());
        // The new account differs from the guest and is the one the SDK now holds as logged in.
        assertNotEquals(guest, login.getUserId());
        assertEquals(login.getUserId(), WASdkProperties.getInstance().getUserId());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountSwitchSuccessDialog);
    }

    @Test
    public void bindingAPhoneNeedsTheIssuedCode() throws Exception {
        guestLogin();
        CNAccountActivity centre = openCentre().get();
        tap(warning(centre).findViewById(R.id.btn_account_change_go_bind));
        View bind = page(centre);
        type(bind, R.id.wa_sdk_edt_cn_bind_mobile, "13800138000");
        tap(bind.findViewById(R.id.wa_sdk_btn_cn_bind_send_code));
        // The send button is disabled right after the request.
        assertFalse(bind.findViewById(R.id.wa_sdk_btn_cn_bind_send_code).isEnabled());
        // Here the code is keyed by "86" followed by the typed number.
        await(() -> LoginWindowRoutes.smsCodes().containsKey("8613800138000"));
        String code = LoginWindowRoutes.smsCodes().get("8613800138000");

        // Swapping the first digit (9 for any other digit, 0 for a leading 9, so "123456" becomes
        // "923456") gives a code that differs from the one issued.
        type(bind, R.id.wa_sdk_edt_cn_bind_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        tap(bind.findViewById(R.id.wa_sdk_btn_cn_bind));
        await(() -> "incorrect verification code".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must not reach the callback.
        assertTrue(changes.isEmpty());

        type(bind, R.id.wa_sdk_edt_cn_bind_code, code);
        tap(bind.findViewById(R.id.wa_sdk_btn_cn_bind));
        String bound = activity.getString(R.string.wa_sdk_bind_account_success);
        await(() -> bound.equals(ShadowToast.getTextOfLatestToast()));
        // opened from the change warning: the bind goes to the centre's caller
        assertEquals("true WINGA", changes.get(0));
        // Runs the pending return to the centre's main page after the bind, where the account id
        // line is shown again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(centre).findViewById(R.id.wa_sdk_tv_cn_account_id).isShown());
    }
}
