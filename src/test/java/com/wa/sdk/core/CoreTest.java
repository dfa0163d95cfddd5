/*
 * Robolectric tests of the core proxy against the in-process WAServer, which each test starts
 * first. A successful initialize reports one success and loads the server's client parameters. A
 * parameter endpoint that always answers 503 leads to repeated requests and a logged failure. The
 * core calls for client id, privacy page, privacy dialog and exit answer through the same
 * recorder. Every callback is kept as a string in calls, so one comparison checks both the results
 * and their order.
 */
package com.wa.sdk.core;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.cocos2dx.javascript.GameTestSupport.initLog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.server.CoreRoutes;
import com.wa.server.WAServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Route whose handler the retry test swaps out; it is put back in a finally block so other
     * tests in the same process see the stock parameters.
     */
    private static final String PARAMETER_PATH = "/v1/game/client/parameter.do";

    /** Every callback call, as "success code msg" / "error code msg" / "cancel". */
    private final List<String> calls = new ArrayList<>();

    /**
     * Runs before each test, because initialization needs the server to answer.
     */
    @Before
    public void startServer() {
        WAServer.start();
    }

    /**
     * Each recorder appends to the one shared calls list, so entries from several calls in a test
     * appear in the order the callbacks arrive.
     */
    private <T> WACallback<T> recorder() {
        return new WACallback<T>() {
            @Override
            public void onSuccess(int code, String message, T result) {
                calls.add("success " + code + " " + message);
            }

            @Override
            public void onError(int code, String message, T result, Throwable throwable) {
                calls.add("error " + code + " " + message);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
    }

    @Test
    public void startInitializesTheSdkFromTheServer() throws Exception {
        // A value unique to this run, put into the server's parameters before initializing, proves
        // the client parameter came from this response and not from earlier state.
        String entranceId = "E" + System.nanoTime();
        CoreRoutes.parameters().put("kefuEntranceId", entranceId);
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // initialize answers asynchronously, so the test waits until the first callback entry
        // lands.
        WACoreProxy.initialize(activity, recorder());
        await(() -> !calls.isEmpty());

        assertEquals("[success 200 Success]", calls.toString());
        assertEquals(entranceId, WASdkOnlineParameter.getInstance().getClientParameter().getKefuEntranceId());
        assertEquals(1, WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenEventSend());
        // The privacy URL is compared with the server's own parameter value rather than a literal,
        // so it must come from the same response.
        assertEquals(CoreRoutes.parameters().getString("privacyPolicyUrl"), WACoreProxy.getPrivacyUrl(activity));
    }

    @Test
    public void failedParameterLoadIsRetriedThenReported() throws Exception {
        // Keeps the stock handler so it can be restored even if the wait below fails.
        WAServer.Handler original = WAServer.ROUTES.get(PARAMETER_PATH);
        AtomicInteger requests = new AtomicInteger();
        // Every request to the parameter path is counted and refused with 503, so initialization
        // can never succeed.
        WAServer.route(PARAMETER_PATH, params -> {
            requests.incrementAndGet();
            return WAServer.error(503, "busy");
        });
        try {
            // Setting up the activity starts initialization itself; the test then waits until
            // initLog reports a result.
            Robolectric.buildActivity(AppActivity.class).setup();
            await(() -> initLog() != null);
        } finally {
            WAServer.route(PARAMETER_PATH, original);
        }
        assertEquals("SDK initialize failed: 503 busy", initLog());
        // Pins the total number of parameter requests made before the failure is logged, so a
        // change to the retry behaviour shows up here.
        assertEquals(6, requests.get());
    }

    @Test
    public void coreCallsAnswerFromTheWingaComponent() throws Exception {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The core calls below need a finished initialization, so the test waits for the success
        // log line first.
        await(() -> "SDK initialized".equals(initLog()));

        // Only the client id's fixed length of 32 characters is checked.
        assertEquals(32, WACoreProxy.getClientId(activity).length());

        // Opening the privacy URL fires a VIEW intent; Robolectric records it instead of starting
        // a browser, so the next started activity can be inspected.
        WACoreProxy.showOpenUrl(activity, recorder());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(WACoreProxy.getPrivacyUrl(activity), browser.getDataString());
        assertEquals("2026-01-01", WACoreProxy.getPrivacyUpdateTime(activity));

        // Pressing the privacy dialog's negative button yields the cancel entry.
        WACoreProxy.showPrivacyUI(activity, recorder());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WACoreProxy.exitGame(activity, "WINGA", recorder());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the exit confirmation posted to the main thread before the calls are compared.
        shadowOf(Looper.getMainLooper()).idle();
        // The three entries belong, in order, to showOpenUrl, the dismissed privacy dialog and the
        // confirmed exit.
        assertEquals("[success 200 success, cancel, success 200 exit success]", calls.toString());
    }
}
