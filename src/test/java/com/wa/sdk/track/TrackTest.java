/*
 * Robolectric tests of event tracking, checked through the events the in-process server has
 * received. Each test starts the server and the game activity and records in seen how many events
 * the server already holds, because that list outlives single tests. newEvents returns only the
 * events after that mark and then moves the mark. The tests cover the WingEvent bridges and the
 * inputs they drop, and server-queued events that are sent once a user id is set. They also cover
 * events cached while the server is down and sent later, and a tracking switch that must survive a
 * second initialize.
 */
package com.wa.sdk.track;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.cocos2dx.javascript.GameTestSupport.get;
import static org.cocos2dx.javascript.GameTestSupport.initLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.server.TrackRoutes;
import com.wa.server.WAServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.WingEvent;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    /**
     * Index in the server's event list where this test's own events begin; newEvents advances it.
     */
    private int seen;

    @Before
    public void start() {
        WAServer.start();
        Robolectric.buildActivity(AppActivity.class).setup();
        seen = TrackRoutes.events().length();
    }

    /** Waits for n more events at the server and returns them. */
    private List<JSONObject> newEvents(int n) throws Exception {
        // Waits until at least n new events have arrived, then sleeps briefly so that any extra,
        // unexpected event also lands and fails the exact count below.
        await(() -> TrackRoutes.events().length() >= seen + n);
        Thread.sleep(300);
        JSONArray all = TrackRoutes.events();
        List<JSONObject> events = new ArrayList<>();
        for (int i = seen; i < all.length(); i++) events.add(all.getJSONObject(i));
        // Moves the mark past everything just read, so a later call in the same test sees only
        // newer events.
        seen = all.length();
        assertEquals(n, events.size());
        return events;
    }

    /**
     * The context field holds a JSON document as a string, so it is parsed a second time.
     */
    private static JSONObject context(JSONObject event) throws Exception {
        return new JSONObject(event.getString("context"));
    }

    @Test
    public void wingEventBridgesPostTheirEventsAndBadInputPostsNothing() throws Exception {
        // bad JSON, missing keys, and anything while tracking is off: nothing reaches the server
        WingEvent.purchase("not json");
        // Here count is a string rather than a number, so this purchase must be dropped like the
        // bad JSON above.
        WingEvent.purchase("{\"name\":\"gem\",\"count\":\"three\",\"price\":1.99}");
        // This custom event has no eventName, only step.
        WingEvent.customEvent("{\"step\":2}");
        // isFirstEnter is given as a string here.
        WingEvent.LoginEvent("{\"uid\":\"u\",\"isFirstEnter\":\"yes\"}");
        // Any event sent while tracking is disabled is dropped; tracking is switched back on
        // before the valid events.
        WASdkProperties.getInstance().setTrackingEnable(false);
        WingEvent.customEvent("{\"eventName\":\"while_off\"}");
        WASdkProperties.getInstance().setTrackingEnable(true);

        // Seven valid calls follow, and newEvents(7) fails if any of the rejected calls above also
        // posted.
        WingEvent.purchase("{\"name\":\"gem\",\"count\":3,\"price\":1.99}");
        WingEvent.customEvent("{\"eventName\":\"tutorial_done\",\"step\":2}");
        WingEvent.initiatedPurchase("{\"sku\":\"gem_pack\"}");
        WingEvent.userLevel("{\"level\":5,\"bookId\":\"b7\"}");
        WingEvent.userUpdateName("{\"nickname\":\"Neo\"}");
        WingEvent.userCreate("{\"nickname\":\"Trin\"}");
        WingEvent.LoginEvent("{\"uid\":\"u9\",\"isFirstEnter\":1}");

        List<JSONObject> events = newEvents(7);
        // Expected event names in call order; the level event's name carries the level value 5,
        // and the login call posts under ghw_user_import.
        String[] names = {"ghw_purchase", "tutorial_done", "ghw_initiated_purchase", "ghw_self_lv_5",
                "ghw_user_info_update", "ghw_user_create", "ghw_user_import"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], events.get(i).getString("event"));
            // appId and platform are checked on every event, not only the first.
            assertEquals("10001", events.get(i).getString("appId"));
            assertEquals("android", events.get(i).getString("platform"));
        }
        JSONObject purchase = context(events.get(0));
        assertEquals("gem", purchase.getString("itemName"));
        assertEquals(3, purchase.getInt("itemAmount"));
        assertEquals(1.99, purchase.getDouble("price"), 1e-9);
        assertEquals(2, context(events.get(1)).getInt("step"));
        assertEquals("gem_pack", context(events.get(2)).getString("sku"));
        assertEquals("b7", context(events.get(3)).getString("bookId"));
        assertEquals("Neo", context(events.get(4)).getString("nickname"));
        // userCreate adds registerTime itself; only its length of 13 characters is checked.
        assertEquals(13, context(events.get(5)).getString("registerTime").length());
        assertEquals("u9", context(events.get(6)).getString("uid"));
        assertEquals(1, context(events.get(6)).getInt("isFirstEnter"));
    }

    @Test
    public void roiEventsWaitingForTheUserAreTrackedAndAcknowledged() throws Exception {
        // The test waits for a finished initialization before queuing events on the server.
        await(() -> "SDK initialized".equals(initLog()));

        String user = "roi" + System.nanoTime();
        // Two events are queued on the server for a fresh user, one with price and currency and
        // one with an empty context; the returned ids let the test read each one's status back.
        long paid = TrackRoutes.addRoiEvent(user, "ghw_roi_purchase",
                new JSONObject().put("price", 4.99).put("currencyType", "USD"));
        long bare = TrackRoutes.addRoiEvent(user, "ghw_roi_day2", new JSONObject());

        // as a login does
        WACoreProxy.setUserId(user);

        // Setting the user id must lead to both queued events being sent and their server-side
        // status becoming 1.
        await(() -> TrackRoutes.roiStatus(paid) == 1 && TrackRoutes.roiStatus(bare) == 1);
        List<JSONObject> events = newEvents(2);
        assertEquals("ghw_roi_purchase", events.get(0).getString("event"));
        assertEquals(user, events.get(0).getString("userId"));
        assertEquals(4.99, context(events.get(0)).getDouble("price"), 1e-9);
        assertEquals("USD", context(events.get(0)).getString("currencyType"));
        assertEquals("ghw_roi_day2", events.get(1).getString("event"));
        // The bare event's context carries no price.
        assertEquals(false, context(events.get(1)).has("price"));
    }

    @Test
    public void eventsThatCannotReachTheServerAreSentAfterTheNextOne() throws Exception {
        // With the server down the event cannot be posted, so it has to land in the tracker's
        // cache directory.
        WAServer.stop();
        try {
            WingEvent.customEvent("{\"eventName\":\"offline_event\",\"n\":1}");
            // the tracker keeps its cache where it first opened it (an earlier test's files dir)
            File kept = (File) get(get(WAComponentFactory.createComponent("WINGA", "TRA"), "mCache"), "cacheDir");
            // Exactly one cached file is expected, for the one offline event.
            await(() -> kept.list() != null && kept.list().length == 1);
        } finally {
            // The server is restarted in finally, so a failed wait does not leave it down for
            // later tests.
            WAServer.start();
        }
        // Posting a new event while online is what sends the cached one, right after it.
        WingEvent.customEvent("{\"eventName\":\"online_event\"}");

        List<JSONObject> events = newEvents(2);
        // The new event arrives first and the cached one second, with its context intact.
        assertEquals("online_event", events.get(0).getString("event"));
        assertEquals("offline_event", events.get(1).getString("event"));
        assertEquals(1, context(events.get(1)).getInt("n"));
    }

    @Test
    public void trackingTurnedOffStaysOffWhenTheSdkInitialisesAgain() throws Exception {
        WASdkProperties properties = WASdkProperties.getInstance();
        // initialize is driven by hand below, so the automatic run must have finished first.
        await(properties::isInitialized);
        // mInitialized is private; clearing it by reflection lets initialize run again, as on a
        // fresh launch.
        Field initialized = WASdkProperties.class.getDeclaredField("mInitialized");
        initialized.setAccessible(true);
        // initialised on this test's application, turned off, then initialised as on the next launch
        initialized.set(properties, false);
        properties.initialize(RuntimeEnvironment.getApplication());
        properties.setTrackingEnable(false);
        initialized.set(properties, false);
        // The second initialize must keep the stored switch and not turn tracking back on.
        properties.initialize(RuntimeEnvironment.getApplication());
        assertFalse(properties.isTrackingEnabled());
        // Switches tracking back on, because the properties singleton stays in use for later tests
        // in the same process.
        properties.setTrackingEnable(true);
    }
}
