/*
 * Drives the game's account-deletion flows end to end under Robolectric, with WAServer's
 * AccountRoutes holding users and their deletion dates. The deletion pages are started for result
 * by the game. Robolectric does not launch them, so openDeletion builds the started intent into a
 * running activity, and finish hands its result code and intent back to the game. Each test calls
 * awaitEvent with rising numbers as it expects more events. The reminder test plants a user
 * pending deletion directly in the server's table and logs in through the WINGA account page.
 */
package com.wa.sdk.wa;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.cocos2dx.javascript.GameTestSupport.awaitEvent;
import static org.cocos2dx.javascript.GameTestSupport.awaitStarted;
import static org.cocos2dx.javascript.GameTestSupport.startGame;
import static org.cocos2dx.javascript.GameTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;
import com.wa.server.AccountRoutes;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.WingLogin;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Account deletion: the game's deleteAccount through the agreement and dates pages; the
 * reminder when an account pending deletion logs in again (revoke, then login).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {

    /**
     * The game's activity; the deletion pages report their result to it.
     */
    private AppActivity game;

    @Before
    public void start() throws Exception {
        game = startGame();
    }

    /**
     * A fresh app-side id per call creates a new user; the awaited event must be SuccessLogin and
     * carries that user's id.
     */
    private String appLogin() throws Exception {
        WingLogin.appLogin("del-" + System.nanoTime(), "t1");
        JSONObject login = awaitEvent(1);
        assertEquals("SuccessLogin", login.getString("eventName"));
        return login.getString("userid");
    }

    /** The deletion pages the game's deleteAccount started. */
    private Activity openDeletion() throws Exception {
        WingLogin.deleteAccount();
        // Builds the intent the game started into a running activity, as the system would launch
        // it.
        return Robolectric.buildActivity(WAAccountDeletionActivity.class, awaitStarted(game).intent).setup().get();
    }

    /** Hands the finished deletion pages' result to the game's activity. */
    private void finish(Activity pages) {
        // The pages must already have called finish before their result is forwarded.
        assertTrue(pages.isFinishing());
        Intent started = new Intent(game, WAAccountDeletionActivity.class);
        // receiveResult passes the code and data to the game as onActivityResult would, matched by
        // an intent for the deletion activity.
        shadowOf(game).receiveResult(started, shadowOf(pages).getResultCode(), shadowOf(pages).getResultIntent());
        // Runs work posted to the main thread while the result was handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAccountAppliesShowsTheDatesAndTellsTheGame() throws Exception {
        String userId = appLogin();
        Activity pages = openDeletion();
        // Tapping next without ticking the agreement box only shows a toast and keeps the box on
        // screen.
        tap(pages.findViewById(R.id.wa_sdk_tv_next));
        assertEquals(pages.getString(R.string.wasdk_ad_agreement_readalert), ShadowToast.getTextOfLatestToast());
        assertTrue(pages.findViewById(R.id.wa_sdk_cb_id_read).isShown());

        tap(pages.findViewById(R.id.wa_sdk_cb_id_read));
        tap(pages.findViewById(R.id.wa_sdk_tv_next));
        // Applying is asynchronous; the confirm button appears once the dates page is shown.
        await(() -> pages.findViewById(R.id.wa_sdk_tv_confirm) != null);
        JSONObject user = AccountRoutes.users().get(userId);
        String dates = ((TextView) pages.findViewById(R.id.wa_sdk_tv_content)).getText().toString();
        // The text must contain both the apply date and the delete date the server stored for this
        // user.
        assertTrue(dates, dates.contains(user.getString("applyDate")) && dates.contains(user.getString("deleteDate")));

        tap(pages.findViewById(R.id.wa_sdk_tv_confirm));
        // Confirming finishes the pages with RESULT_OK, which the game turns into a DeleteAccount
        // event and a logout.
        assertEquals(Activity.RESULT_OK, shadowOf(pages).getResultCode());
        finish(pages);
        assertEquals("DeleteAccount", awaitEvent(2).getString("eventName"));
        assertFalse(WASdkProperties.getInstance().isLogin());

        // the account is pending deletion: its next login is refused
        WingLogin.appLogin(AccountRoutes.users().get(userId).getJSONObject("accounts").getString("APPSELF"), "t1");
        // The login reuses the id stored under APPSELF for the deleted user, and it must fail.
        assertEquals("ErrorLogin", awaitEvent(3).getString("eventName"));
    }

    @Test
    public void cancelEndsWithoutEventAndNeedsLogin() throws Exception {
        // not logged in: nothing opens
        WingLogin.deleteAccount();
        // Advances a second of main-looper time so that any delayed start would have happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without a login, deleteAccount starts nothing.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        String userId = appLogin();
        WingLogin.deleteAccount();
        // the system may recreate the pages, as after a rotation
        Activity pages = Robolectric.buildActivity(WAAccountDeletionActivity.class, awaitStarted(game).intent)
                .setup().recreate().get();
        // Cancel is tapped on the rebuilt instance, so the result must survive recreation.
        tap(pages.findViewById(R.id.wa_sdk_tv_cancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pages).getResultCode());
        finish(pages);
        // Only one script call was made, from the login, so cancelling sent no event.
        assertEquals(1, Cocos2dxJavascriptJavaBridge.evaluated.size());
        assertTrue(WASdkProperties.getInstance().isLogin());
        // Cancelling must not have applied a deletion on the server.
        assertFalse(AccountRoutes.users().get(userId).has("deleteDate"));
    }

    @Test
    public void reminderOnLoginOfAnAccountPendingDeletion() throws Exception {
        // A unique address per run keeps the planted user apart from earlier ones.
        String email = "del" + System.nanoTime() + "@example.com";
        // The user is planted with a deleteDate, which makes it pending deletion, and with no
        // bound accounts.
        JSONObject user = new JSONObject().put("userId", "800" + System.nanoTime() % 100000).put("email", email)
                .put("password", "secret12").put("deleteDate", "2027-01-01").put("accounts", new JSONObject());
        AccountRoutes.users().put(user.getString("userId"), user);

        // cancelling the reminder cancels the login; the deletion stays
        Dialog page = accountLogin(email);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("CancelLogin", awaitEvent(1).getString("eventName"));
        // Cancelling also closes the account login page.
        assertFalse(page.isShowing());
        assertTrue(user.has("deleteDate"));

        // continuing revokes the deletion and logs in
        accountLogin(email);
        AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        // The reminder names the account's email.
        assertTrue(shadowOf(remind).getMessage().toString().contains(email));
        remind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject login = awaitEvent(2);
        assertEquals("SuccessLogin", login.getString("eventName"));
        assertEquals(user.getString("userId"), login.getString("userid"));
        // Continuing removes deleteDate from the server record, the same object planted above.
        assertFalse(user.has("deleteDate"));
    }

    /** WINGA login on the account login page, up to the deletion reminder. */
    private Dialog accountLogin(String email) throws Exception {
        // Resets the alert dialogs, so the wait below sees only a reminder raised by this login.
        ShadowAlertDialog.reset();
        WingLogin.wingaLogin();
        // Waits for the account login page: the latest dialog is showing and holds the account
        // field.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.wa_edt_account) != null);
        Dialog page = ShadowDialog.getLatestDialog();
        ((TextView) page.findViewById(R.id.wa_edt_account)).setText(email);
        ((TextView) page.findViewById(R.id.wa_edt_password)).setText("secret12");
        tap(page.findViewById(R.id.wa_btn_account_login));
        // This login must raise the reminder alert; the caller decides which button to press.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return page;
    }
}
