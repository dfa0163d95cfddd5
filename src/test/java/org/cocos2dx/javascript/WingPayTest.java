/*
 * Tests the WingPay bridges end to end. Setup resets the game's static boot state and the account
 * API singleton, starts and boots the game, and waits until the pay service answers for this
 * activity. Purchases need a guest login first. Each test finds the game's messages by event name
 * and looks up the server's order for its extInfo in WAServer.STATE. Whether billing pays is
 * switched through a static flag on its class.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.cocos2dx.javascript.GameTestSupport.set;
import static org.cocos2dx.javascript.GameTestSupport.startGame;
import static org.cocos2dx.javascript.GameTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.AccountApi;
import com.wa.sdk.wa.PayDialog;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.sdkadid.WASdkAdIdHelper;
import com.wa.sdk.wa.user.floating.WAFloatingWebActivity;
import com.wa.server.WAServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Pay, the product list and the user-centre notice, from the game's bridges. */
@RunWith(RobolectricTestRunner.class)
public class WingPayTest {

    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // CallGame's boot flag and CacheList are static, so they are reset before a new game
        // starts.
        CallGame.getInstance().bootUpDone = false;
        CallGame.CacheList.clear();
        // the SDK's singletons outlive a test in the same sandbox: let them take this test's context
        set(AccountApi.class, "mInstance", null);
        activity = startGame();
        AppActivity.bootUp();
        // Setup waits in 50 ms looper steps until the pay service is ready for this activity, so
        // no test pays before then.
        await(20000, 50, () -> WAPayProxy.isPayServiceAvailable(activity));
    }

    /** The first message to the game with this event name, or null. */
    private static JSONObject event(String name) throws Exception {
        // Scans from the oldest message and removes none, so asking twice for the same name
        // returns the first match again.
        for (String script : Cocos2dxJavascriptJavaBridge.evaluated) {
            // Skips the 23-character "cc.NativeMess.receive('" prefix and the three trailing
            // characters "');", then drops the backslash before any escaped character, so an
            // escaped \' reads as a plain '.
            String json = script.substring("cc.NativeMess.receive('".length(), script.length() - 3)
                    .replaceAll("\\\\(.)", "$1");
            JSONObject message = new JSONObject(json);
            if (name.equals(message.optString("eventName"))) return message;
        }
        return null;
    }

    private static JSONObject awaitEvent(String name) throws Exception {
        await(20000, 50, () -> {
            try {
                return event(name) != null;
            } catch (Exception e) {
                // BooleanSupplier cannot throw a checked exception, so a parse failure is rethrown
                // unchecked and fails the wait.
                throw new IllegalStateException(e);
            }
        });
        return event(name);
    }

    private static void login() throws Exception {
        WingLogin.anonymousLogin();
        awaitEvent("SuccessLogin");
    }

    /** The stand-in's order made for this extInfo, or null. */
    @SuppressWarnings("unchecked")
    private static JSONObject order(String extInfo) {
        // Orders are the values of the server's "pay.orders" map, and the first one with this
        // extInfo wins.
        for (JSONObject order : ((Map<String, JSONObject>) WAServer.STATE.get("pay.orders")).values()) {
            if (extInfo.equals(order.optString("extInfo"))) return order;
        }
        return null;
    }

    @Test
    public void oneUnpaidChannelGivesPayErrorAndTheOrderIsReportedFailed() throws Exception {
        login();
        // gold_100 is offered through a single channel, and the billing flag stays unpaid in every
        // test except the one that sets it.
        WingPay.payProduct("gold_100", "order-1");
        assertEquals("order-1", awaitEvent("PayError").getString("extInfo"));
        assertEquals(2, order("order-1").getInt("orderStatus"));
        assertEquals("GOOGLE", order("order-1").getString("platform"));
    }

    @Test
    public void severalChannelsOpenThePickerAndItsCancelGivesPayCancel() throws Exception {
        login();
        // gold_500 has several channels, so a PayDialog picker opens instead of paying directly.
        WingPay.payProduct("gold_500", "order-2");
        await(20000, 50, () -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        PayDialog dialog = (PayDialog) ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.wa_sdk_gv_pay_form);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(((WASdkPayChannel) grid.getAdapter().getItem(i)).getChannelName()).append(' ');
        }
        // Each name is followed by a space, so the expected string ends in one.
        assertEquals("GOOGLE CARD BANK ", names.toString());

        tap(dialog.findViewById(R.id.wa_sdk_web_pay_back));
        assertEquals("order-2", awaitEvent("PayCancel").getString("extInfo"));
        assertEquals(3, order("order-2").getInt("orderStatus"));

        // an external channel hands its pay page to the browser
        WingPay.payProduct("gold_500", "order-3");
        // The previous picker can still be the latest dialog, so the wait also needs isShowing
        // before the new grid is read.
        await(20000, 50, () -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing());
        grid = ShadowDialog.getLatestDialog().findViewById(R.id.wa_sdk_gv_pay_form);
        // Position 2 is the third channel, BANK, which hands a view intent for its pay page and
        // the new order's id to the browser.
        grid.performItemClick(null, 2, 2);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/pay/BANK?orderId=" + order("order-3").getString("orderId")));
    }

    @Test
    public void paidStandInGivesPaySuccess() throws Exception {
        login();
        // The billing class is looked up by name, and its static paid flag is set through set's
        // Class target. The finally block resets it, so later tests in the process are unpaid
        // again.
        Class<?> billing = Class.forName("com.wa.sdk.stub.BillingStandIn");
        set(billing, "paid", true);
        try {
            WingPay.payProduct("gold_100", "order-4");
            JSONObject success = awaitEvent("PaySuccess");
            assertEquals("order-4", success.getString("extInfo"));
            assertEquals("GOOGLE", success.getString("platform"));
            assertEquals("gold_100", success.getString("sku"));
            // The success message carries the same order id and platform order id that the server
            // stored.
            assertEquals(order("order-4").getString("orderId"), success.getString("orderId"));
            assertEquals(order("order-4").getString("platformOrderId"), success.getString("platformOrderId"));
            assertEquals(1, order("order-4").getInt("orderStatus"));
        } finally {
            set(billing, "paid", false);
        }
    }

    @Test
    public void notLoggedInGivesNoEventAndNoOrder() throws Exception {
        // When logged out, pay neither messages the game nor creates an order, and a second of
        // looper time gives any posted work the chance to run.
        WAUserProxy.logout();
        WingPay.payProduct("gold_100", "order-5");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.toString(), Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
        assertNull(order("order-5"));
    }

    @Test
    public void queryInventoryListsTheServersProducts() throws Exception {
        WingPay.queryInventory();
        JSONObject list = awaitEvent("WProductDetailsList");
        // The object is compared as a whole string, so field order matters as well as the values.
        assertEquals("{\"count\":100,\"title\":\"100 Gold\",\"sku\":\"gold_100\"}", list.getJSONObject("gold_100").toString());
        assertEquals(500, list.getJSONObject("gold_500").getLong("count"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void userCenterNoticeAndItsPage() throws Exception {
        login();
        WingPay.getUserCenterNotice();
        JSONObject notice = awaitEvent("UserCenterNoticeSuccess");
        assertEquals(WASdkProperties.getInstance().getUserId(), notice.getString("uid"));
        String url = notice.getString("shortUrl");
        // The notice's short link is served by the same server, under its /s/ path.
        assertTrue(url, url.startsWith(WAServer.baseUrl() + "/s/"));

        WingPay.showUserCenterNoticeUI();
        await(20000, 50, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WAFloatingWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("WebUrl"));

        // the page loads it; its script bridge reports a promo download with this device's ad id
        ActivityController<WAFloatingWebActivity> controller = Robolectric.buildActivity(WAFloatingWebActivity.class, page).setup();
        WebView webView = controller.get().findViewById(R.id.wa_sdk_webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // "WingSDK" is the name under which the page's script sees the bridge. Its method is
        // called by reflection, and setAccessible lets the call work even if the bridge class is
        // not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("WingSDK");
        Method download = bridge.getClass().getMethod("openBrowserDownload", String.class, String.class,
                String.class, String.class, String.class, String.class, String.class);
        download.setAccessible(true);
        download.invoke(bridge, "https://example.com/app.apk", "ch1", "cp1", "as1", "s1", "app2", "cd1");
        // The server appends each ad track to this list, so the wait ends once the download report
        // arrives.
        List<Map<String, String>> tracks = (List<Map<String, String>>) WAServer.STATE.get("ad.tracks");
        await(20000, 50, () -> !tracks.isEmpty());
        assertEquals("ch1", tracks.get(0).get("channelId"));
        // The reported ad id must equal the one stored on this device, and it must not be empty.
        assertEquals(WASdkAdIdHelper.readSdkAdId(controller.get()), tracks.get(0).get("sdkAdId"));
        assertTrue(tracks.get(0).get("sdkAdId").length() > 0);
        controller.destroy();
    }
}
