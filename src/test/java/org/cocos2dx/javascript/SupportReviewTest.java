/*
 * Exercises the support entrance (WingAiHelp) and the in-game rating prompt (WingGameReview) under
 * the server's online switches. Each test writes the switches into the server's parameter object,
 * builds AppActivity and waits until the SDK's online-parameter singleton reports them.
 * AIHelpSupport.shown records every entrance that is opened, and GameReview messages are read from
 * the end of the bridge's evaluated list. Robolectric only records started activities, so the
 * tests build each dialog from its intent and hand its result code back to the game themselves.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.cocos2dx.javascript.GameTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.ui.activity.GameReviewDialogActivity;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.server.CoreRoutes;
import com.wa.server.WAServer;

import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;


/**
 * Robolectric shadows only instrumented classes, so the review library's package is listed here
 * for the factory shadow below to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.play.core.review")
public class SupportReviewTest {

    /** The review library's own fake in place of the store's client, which this machine lacks. */
    @Implements(ReviewManagerFactory.class)
    public static class ShadowReviewManagerFactory {
        /**
         * Only a test that names this shadow in its Config gets the fake manager; the others go
         * through the library's own factory.
         */
        @Implementation
        protected static ReviewManager create(Context context) {
            return new FakeReviewManager(context);
        }
    }

    @Before
    public void startServer() {
        WAServer.start();
        // The shown list outlives a test, so it is emptied to let each test's counts start at
        // zero.
        AIHelpSupport.shown.clear();
    }

    /** Starts the game with these online switches and waits until the SDK has loaded them. */
    private static Activity start(int kefu, int review) throws Exception {
        // A fresh id on every call lets the wait below tell this test's parameters apart from ones
        // the SDK singleton loaded earlier in the same process.
        String entranceId = "E" + System.nanoTime();
        JSONObject parameters = CoreRoutes.parameters();
        // The off cases in this class pass 0 for support and 2 for the rating switch, and 1 turns
        // either one on.
        parameters.put("isOpenKefuV2", kefu).put("isOpenGameReview", review).put("kefuEntranceId", entranceId);
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        await(() -> entranceId.equals(WASdkOnlineParameter.getInstance().getClientParameter().getKefuEntranceId()));
        return activity;
    }

    @Test
    public void supportOnOpensTheServersEntranceWithTheUserInfo() throws Exception {
        start(1, 1);
        // These user fields come back in the shown entry as userId, userName and serverId, in that
        // order, ahead of customData.
        WACoreProxy.setGameUserId("g42");
        WACoreProxy.setServerId("s7");
        WACoreProxy.setNickname("Hero");
        assertTrue(WingAiHelp.isOpenAiHelp());

        WingAiHelp.openAiHelp();
        WingAiHelp.openGameReviewAiHelp();

        // Read back from the same parameter object that start wrote, so this is the test's fresh
        // id.
        String entranceId = CoreRoutes.parameters().getString("kefuEntranceId");
        String clientId = WASdkProperties.getInstance().getClientId();
        assertEquals(2, AIHelpSupport.shown.size());
        assertTrue(AIHelpSupport.shown.get(0), AIHelpSupport.shown.get(0).startsWith("entrance=" + entranceId
                + " language=pt user={userId=g42, userName=Hero, serverId=s7, customData="));
        assertTrue(AIHelpSupport.shown.get(0).contains("\"WAClientId\":\"" + clientId + "\""));
        // The support call from the rating prompt opens the fixed entrance "E002", not the
        // server's kefuEntranceId.
        assertTrue(AIHelpSupport.shown.get(1).startsWith("entrance=E002 "));
    }

    @Test
    public void supportOffOpensNothing() throws Exception {
        start(0, 2);
        assertFalse(WingAiHelp.isOpenAiHelp());
        WingAiHelp.openAiHelp();
        WingAiHelp.openGameReviewAiHelp();
        assertEquals(0, AIHelpSupport.shown.size());
    }

    @Test
    @Config(shadows = ShadowReviewManagerFactory.class)
    public void reviewPromptButtonsReachTheGame() throws Exception {
        Activity game = start(1, 1);
        AppActivity.bootUp();
        // Parallel arrays: View.NO_ID stands for leaving through the back key instead of pressing
        // a button, and the expected type for each path sits at the same index, so both back and
        // the reject button report "reject".
        int[] buttons = {R.id.wa_sdk_btn_review, R.id.wa_sdk_btn_aihelp, R.id.wa_sdk_btn_reject, View.NO_ID};
        String[] types = {"complet", "aihelp", "reject", "reject"};
        for (int i = 0; i < buttons.length; i++) {
            WingGameReview.openGameReview();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(GameReviewDialogActivity.class.getName(), started.intent.getComponent().getClassName());
            ActivityController<GameReviewDialogActivity> dialog =
                    Robolectric.buildActivity(GameReviewDialogActivity.class, started.intent).setup();
            if (buttons[i] == View.NO_ID) {
                dialog.get().onBackPressed();
            } else {
                tap(dialog.get().findViewById(buttons[i]));
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.get().isFinishing());
            // The dialog's result code is delivered to the game activity here, because nothing
            // routes it there under Robolectric.
            shadowOf(game).receiveResult(started.intent, shadowOf(dialog.get()).getResultCode(), null);
            shadowOf(Looper.getMainLooper()).idle();
            String last = Cocos2dxJavascriptJavaBridge.evaluated.get(Cocos2dxJavascriptJavaBridge.evaluated.size() - 1);
            assertTrue(last, last.contains("\"eventName\":\"GameReview\"") && last.contains("\"type\":\"" + types[i] + "\""));
        }
        // Across the four paths, only the aihelp button opened support, and it went to the fixed
        // entrance.
        assertEquals(1, AIHelpSupport.shown.size());
        assertTrue(AIHelpSupport.shown.get(0).startsWith("entrance=E002 "));
    }

    @Test
    public void failedReviewFlowClosesTheDialogAndTellsTheGame() throws Exception {
        // This test has no factory shadow, so the library's own client runs and the flow is
        // expected to end in an error.
        Activity game = start(1, 1);
        AppActivity.bootUp();
        WingGameReview.openGameReview();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        ActivityController<GameReviewDialogActivity> dialog =
                Robolectric.buildActivity(GameReviewDialogActivity.class, started.intent).setup();
        tap(dialog.get().findViewById(R.id.wa_sdk_btn_review));
        // Waits in stepped looper runs, for up to twenty seconds, rather than a single idle until
        // the dialog finishes.
        await(() -> dialog.get().isFinishing());
        shadowOf(game).receiveResult(started.intent, shadowOf(dialog.get()).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        String last = Cocos2dxJavascriptJavaBridge.evaluated.get(Cocos2dxJavascriptJavaBridge.evaluated.size() - 1);
        assertTrue(last, last.contains("\"eventName\":\"GameReview\"") && last.contains("\"type\":\"error\""));
    }

    @Test
    public void reviewSwitchOffShowsNoDialog() throws Exception {
        Activity game = start(1, 2);
        AppActivity.bootUp();
        WingGameReview.openGameReview();
        shadowOf(Looper.getMainLooper()).idle();
        // With the rating switch off, no dialog activity is requested, yet the game still gets an
        // error message.
        assertEquals(null, shadowOf(game).getNextStartedActivityForResult());
        String last = Cocos2dxJavascriptJavaBridge.evaluated.get(Cocos2dxJavascriptJavaBridge.evaluated.size() - 1);
        assertTrue(last, last.contains("\"type\":\"error\""));
    }
}
