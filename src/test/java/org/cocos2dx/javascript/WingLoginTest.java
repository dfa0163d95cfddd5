/*
 * Drives the WingLogin bridges against the WA server and reads each outcome as the next game
 * message. It then checks that the SDK's login singletons hold the same user, token and platform.
 * The server's account map, keyed by platform and account, shows what a login created. The last
 * test round-trips several SDK models through a Parcel.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.GameTestSupport.event;
import static org.cocos2dx.javascript.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.social.model.WARankObject;
import com.wa.sdk.social.model.WARankResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.server.AccountRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guest, third-party, APPSELF login and logout from the game's bridge. */
@RunWith(RobolectricTestRunner.class)
public class WingLoginTest {

    @Before
    public void start() throws Exception {
        startGame();
    }

    /**
     * A login message passes only if its userid, token and platform are the ones the SDK now keeps
     * as its session.
     */
    private void assertSession(JSONObject login) throws Exception {
        assertTrue(WASdkProperties.getInstance().isLogin());
        assertEquals(login.getString("userid"), WASdkProperties.getInstance().getUserId());
        assertEquals(login.getString("token"), WASdkLogin.getInstance().getLoginSession().getToken());
        assertEquals(login.getString("platform"), WASdkLogin.getInstance().getLoginSession().getLastLoginPlatform());
    }

    @Test
    public void guestLoginFindsTheDevicesUserAgain() throws Exception {
        // Removing every GUEST: account makes this device's first guest login create a user, so
        // isFirstLogin is "1". Keys are "PLATFORM:account" with the user id as the value, as the
        // FACEBOOK check below reads them.
        AccountRoutes.accounts().keySet().removeIf(account -> account.startsWith("GUEST:"));
        WingLogin.anonymousLogin();
        JSONObject first = event();
        assertEquals("SuccessLogin", first.getString("eventName"));
        assertEquals("GUEST", first.getString("platform"));
        assertEquals("1", first.getString("isFirstLogin"));
        assertEquals("0", first.getString("isBindUser"));
        assertSession(first);

        // A second guest login must find the user created above rather than making a new one,
        // while the token is issued anew.
        WingLogin.anonymousLogin();
        JSONObject again = event();
        assertEquals(first.getString("userid"), again.getString("userid"));
        assertNotEquals(first.getString("token"), again.getString("token"));
        assertEquals("0", again.getString("isFirstLogin"));
        assertSession(again);
    }

    @Test
    public void thirdPartyLoginExchangesTheSignInOnTheServer() throws Exception {
        WingLogin.fbLogin();
        JSONObject login = event();
        assertEquals("SuccessLogin", login.getString("eventName"));
        assertEquals("FACEBOOK", login.getString("platform"));
        assertSession(login);
        // The session's platform user id, prefixed with "FACEBOOK:", is the server's key for the
        // account that the exchange created.
        String account = WASdkLogin.getInstance().getLoginSession().getPlatformUserId();
        assertEquals(login.getString("userid"), AccountRoutes.accounts().get("FACEBOOK:" + account));
    }

    @Test
    public void appLoginUsesTheGamesAccount() throws Exception {
        // A nanoTime suffix gives a player id that no earlier test has used.
        WingLogin.appLogin("p-" + System.nanoTime(), "t1");
        JSONObject login = event();
        assertEquals("SuccessLogin", login.getString("eventName"));
        assertEquals("APPSELF", login.getString("platform"));
        assertSession(login);
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        WingLogin.anonymousLogin();
        event();
        WingLogin.logout();
        assertEquals("SuccessLogout", event().getString("eventName"));
        assertFalse(WASdkProperties.getInstance().isLogin());
        // Logout leaves empty strings in the session, not null.
        assertEquals("", WASdkLogin.getInstance().getLoginSession().getToken());
        assertEquals("", WASdkLogin.getInstance().getLoginSession().getUserId());
    }

    @Test
    public void refusedLoginsReportErrors() throws Exception {
        // An empty token is refused, and the refusal reaches the game as ErrorLogin without
        // opening a session.
        WingLogin.appLogin("p1", "");
        assertEquals("ErrorLogin", event().getString("eventName"));
        assertFalse(WASdkProperties.getInstance().isLogin());
    }

    private static <T extends Parcelable> T copy(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding is needed: after writing, the data position sits at the end, and the creator
        // would read nothing.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void modelsKeepTheirDataThroughAParcelAndARankListSetAgain() {
        WAUser user = new WAUser("FACEBOOK");
        user.setGhwUserId("g1");
        user.setGroup("friends");
        WAUser userCopy = copy(user, WAUser.CREATOR);
        assertEquals("FACEBOOK", userCopy.getPlatform());
        assertEquals("g1", userCopy.getGhwUserId());
        assertEquals("friends", userCopy.getGroup());

        // A failed short-url result keeps its code and message through the parcel.
        WAShortUrlResult failed = copy(new WAShortUrlResult(4001, "no notice"), WAShortUrlResult.CREATOR);
        assertEquals(4001, failed.getCode());
        assertEquals("no notice", failed.getMessage());

        WASdkLoginType official = new WASdkLoginType("WINGA", "logo");
        official.setOfficial(true);
        assertTrue(copy(official, WASdkLoginType.CREATOR).isOfficial());

        WAChannelProduct product = new WAChannelProduct();
        product.setSku("gold_100");
        // A product with no price set must read back as null rather than as a default amount.
        assertNull(copy(product, WAChannelProduct.CREATOR).getPriceAmount());

        WARankResult ranks = new WARankResult(200, "ok");
        ranks.addRank(new WARankObject());
        // Handing the result its own list back must keep the one entry added just before.
        ranks.setRankList(ranks.getRankList());
        assertEquals(1, ranks.getRankList().size());
    }
}
