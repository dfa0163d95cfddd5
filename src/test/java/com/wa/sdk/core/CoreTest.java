package com.wa.sdk.core;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.cocos2dx.javascript.GameTestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.common.WACommon;
import com.wa.sdk.wa.core.WACore;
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

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private static final String PARAMETER_PATH = "/v1/game/client/parameter.do";

    /** Every callback call, as "success code msg" / "error code msg" / "cancel". */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startServer() {
        WAServer.start();
    }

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
        String entranceId = "E" + System.nanoTime();
        CoreRoutes.parameters().put("kefuEntranceId", entranceId);
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        WACoreProxy.initialize(activity, recorder());
        await(() -> !calls.isEmpty());

        assertEquals("[success 200 Success]", calls.toString());
        assertEquals(entranceId, WASdkOnlineParameter.getInstance().getClientParameter().getKefuEntranceId());
        assertEquals(1, WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenEventSend());
        assertEquals(CoreRoutes.parameters().getString("privacyPolicyUrl"), WACoreProxy.getPrivacyUrl(activity));
        assertTrue(WAComponentFactory.createComponent("WINGA", "CORE") instanceof WACore);
        assertTrue(WAComponentFactory.createComponent("WINGA", "CMN") instanceof WACommon);
        assertEquals("10001", WASdkProperties.getInstance().getSdkAppId());
    }

    @Test
    public void failedParameterLoadIsRetriedThenReported() throws Exception {
        WAServer.Handler original = WAServer.ROUTES.get(PARAMETER_PATH);
        AtomicInteger requests = new AtomicInteger();
        WAServer.route(PARAMETER_PATH, params -> {
            requests.incrementAndGet();
            return WAServer.error(503, "busy");
        });
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            WACoreProxy.initialize(activity, recorder());
            await(() -> !calls.isEmpty());
        } finally {
            WAServer.route(PARAMETER_PATH, original);
        }
        assertEquals("[error 503 busy]", calls.toString());
        assertEquals(6, requests.get());
    }

    @Test
    public void coreCallsAnswerFromTheWingaComponent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WACoreProxy.initialize(activity, recorder());
        await(() -> !calls.isEmpty());
        calls.clear();

        // the client id is made once and kept: a new component (the next start) reads the same one
        String clientId = WACoreProxy.getClientId(activity);
        assertEquals(32, clientId.length());
        assertEquals(clientId, new WACore().getClientId(activity));

        WACoreProxy.showOpenUrl(activity, recorder());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(WACoreProxy.getPrivacyUrl(activity), browser.getDataString());
        assertEquals("2026-01-01", WACoreProxy.getPrivacyUpdateTime(activity));

        WACoreProxy.showPrivacyUI(activity, recorder());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WACoreProxy.exitGame(activity, "WINGA", recorder());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success 200 success, cancel, success 200 exit success]", calls.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void configParsingAndPlatformAliases() throws Exception {
        String xml = "<wasdk version=\"9.9\"><platform name=\"WEB_LOGIN\">"
                + "<component module=\"USR\" class=\"java.util.ArrayList\"/>"
                + "<component module=\"PAY\" class=\"no.such.Component\"/></platform></wasdk>";
        WASdkConfig config = WASdkConfigParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("9.9", config.getVersion());
        assertEquals("java.util.ArrayList", config.getSupportedComponents().get("WEB_LOGIN").get("USR").getClassName());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WASdkProperties.getInstance().initialize(activity);
        Map<String, SortedMap<String, WAComponent>> components = (Map<String, SortedMap<String, WAComponent>>) get(WASdkProperties.getInstance(), "mSupportedComponents");
        SortedMap<String, WAComponent> webLogin = components.get("WEB_LOGIN");
        components.putAll(config.getSupportedComponents());
        try {
            Object web = WAComponentFactory.createComponent("WEB_LOGIN", "USR");
            assertNotNull(web);
            assertSame(web, WAComponentFactory.createComponent("GHG_INTEGRATION", "USR"));
            assertSame(web, WAComponentFactory.createComponent("R2_INTEGRATION", "USR"));
            assertNull(WAComponentFactory.createComponent("GHG_INTEGRATION", "PAY"));
        } finally {
            if (webLogin == null) components.remove("WEB_LOGIN"); else components.put("WEB_LOGIN", webLogin);
        }

        Object core = WAComponentFactory.createComponent("WINGA", "CORE");
        assertTrue(core instanceof WACore);
        assertSame(core, WAComponentFactory.createComponent("GUEST", "CORE"));
        assertSame(core, WAComponentFactory.createComponent("APPSELF", "CORE"));
        assertNull(WAComponentFactory.createComponent("WINGA", "NONE"));
        assertNull(WAComponentFactory.createComponent("NO_PLATFORM", "CORE"));
    }
}
