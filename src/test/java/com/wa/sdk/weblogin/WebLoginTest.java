/*
 * Runs WingLogin.ghgLogin from the game activity through CustomTabLoginActivity. That activity
 * sends the user either to the browser or, when no browser resolves, to WebLoginActivity, and the
 * tests check the event the game receives. Robolectric starts nothing by itself, so each test
 * builds the started activities from the recorded intents and hands results back with
 * receiveResult. The partner page is requested over HTTP from the local WAServer to get its
 * redirect, which is then fed back as the browser or WebView would. The signed-in user is checked
 * against the server's partner and account maps.
 */
package com.wa.sdk.weblogin;

import static org.cocos2dx.javascript.GameTestSupport.awaitStarted;
import static org.cocos2dx.javascript.GameTestSupport.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.wa.server.AccountRoutes;
import com.wa.server.WAServer;
import com.wa.server.WebLoginRoutes;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.WingLogin;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.UnaryOperator;

/** WingLogin.ghgLogin through the partner's login page (Custom Tab or WebView) and the WA exchange. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {

    private AppActivity game;

    @Before
    public void start() {
        WAServer.start();
        // The bridge's list is static, so it is emptied to keep scripts from earlier tests out of
        // this one.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The page's redirect, as a browser requests it. */
    private static String redirectOf(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the address the partner
        // sends the browser back to, can be read.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    /** The login activity finishes: its result goes back to the game's activity. */
    private void returnToGame(IntentForResult login, Activity finished) {
        assertTrue(finished.isFinishing());
        // Delivers the login activity's result code and data to the game activity's
        // onActivityResult, as the system would.
        shadowOf(game).receiveResult(login.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** ghgLogin with the Custom Tab: the browser gets the page and sends its (rewritten) redirect back. */
    private JSONObject loginInCustomTab(UnaryOperator<String> redirect) throws Exception {
        WingLogin.ghgLogin();
        // awaitStarted gives back the intent the game activity started for the login.
        IntentForResult login = awaitStarted(game);
        ActivityController<CustomTabLoginActivity> tab = Robolectric.buildActivity(CustomTabLoginActivity.class, login.intent).setup();
        IntentForResult browser = awaitStarted(tab.get());
        // The Custom Tab path opens the page with an ACTION_VIEW intent whose data is the page
        // address.
        assertEquals(Intent.ACTION_VIEW, browser.intent.getAction());
        String location = redirectOf(browser.intent.getData().toString());

        // the tab closes and the redirect reaches the single-top activity
        tab.pause();
        // Closing the tab returns RESULT_CANCELED whatever happened in the browser; the login
        // itself arrives only through the redirect intent.
        shadowOf(tab.get()).receiveResult(browser.intent, Activity.RESULT_CANCELED, null);
        // A null location skips the redirect, as if the user had simply closed the tab; the
        // rewrite lets a test alter the redirect before it is delivered.
        if (location != null) tab.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect.apply(location))));
        tab.resume();
        returnToGame(login, tab.get());
        return event();
    }

    private static String partnerUser() {
        String uid = WebLoginRoutes.partnerUsers().get("GHG");
        assertNotNull(uid);
        // Looks up the uid the server issued for GHG, then the WA user id the server maps to
        // "GHG_INTEGRATION:" plus that uid.
        return AccountRoutes.accounts().get("GHG_INTEGRATION:" + uid);
    }

    @Test
    public void ghgLoginThroughTheCustomTabSignsInThePartnerUser() throws Exception {
        JSONObject event = loginInCustomTab(UnaryOperator.identity());

        assertEquals("SuccessLogin", event.getString("eventName"));
        assertEquals("GHG_INTEGRATION", event.getString("platform"));
        assertEquals(partnerUser(), event.getString("userid"));
        // The returned token resolves on the server to that same user.
        assertEquals(partnerUser(), AccountRoutes.userOfToken(event.getString("token")).getString("userId"));
    }

    @Test
    public void redirectForAnotherPlatformOrWithoutItsParametersFails() throws Exception {
        // A redirect naming platform R2 instead of GHG is refused.
        assertEquals("ErrorLogin", loginInCustomTab(url -> url.replace("authorize_platform=GHG", "authorize_platform=R2"))
                .getString("eventName"));
        // Emptied between the two logins so the second result is read on its own.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // The regex removes the uid parameter and its value, so the redirect names no user.
        assertEquals("ErrorLogin", loginInCustomTab(url -> url.replaceAll("&uid=[^&]*", "")).getString("eventName"));
    }

    @Test
    public void closingTheTabWithoutRedirectCancels() throws Exception {
        WingLogin.ghgLogin();
        IntentForResult login = awaitStarted(game);
        ActivityController<CustomTabLoginActivity> tab = Robolectric.buildActivity(CustomTabLoginActivity.class, login.intent).setup();
        IntentForResult browser = awaitStarted(tab.get());
        // No new intent arrives between pause and resume, so the activity sees only the cancelled
        // tab.
        tab.pause();
        shadowOf(tab.get()).receiveResult(browser.intent, Activity.RESULT_CANCELED, null);
        tab.resume();
        returnToGame(login, tab.get());
        assertEquals("CancelLogin", event().getString("eventName"));
    }

    @Test
    public void withoutABrowserTheWebViewPageReachingAuthorizeSuccessSignsIn() throws Exception {
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so the
        // browser view cannot start and CustomTabLoginActivity opens WebLoginActivity instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WingLogin.ghgLogin();
        IntentForResult login = awaitStarted(game);
        ActivityController<CustomTabLoginActivity> tab = Robolectric.buildActivity(CustomTabLoginActivity.class, login.intent).setup();
        IntentForResult page = awaitStarted(tab.get());
        assertEquals(WebLoginActivity.class.getName(), page.intent.getComponent().getClassName());

        WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class, page.intent).setup().get();
        WebView webView = web.findViewById(R.id.wa_wv_login);
        // Fetches the page's redirect the way the WebView would load it.
        String location = redirectOf(shadowOf(webView).getLastLoadedUrl());
        // Tells the WebView client that the page reached the redirect address, which the activity
        // treats as the end of the login.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, location);

        assertTrue(web.isFinishing());
        // The WebView activity's result goes to the tab activity first, which then returns its own
        // result to the game.
        shadowOf(tab.get()).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        returnToGame(login, tab.get());
        JSONObject event = event();
        assertEquals("SuccessLogin", event.getString("eventName"));
        assertEquals("GHG_INTEGRATION", event.getString("platform"));
        assertEquals(partnerUser(), event.getString("userid"));
    }
}
