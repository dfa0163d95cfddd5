package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.wa.sdk.core.WASdkProperties;
import com.wa.server.WAServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Set-up, waits and the game's messages, as the Robolectric tests share them. */
public final class GameTestSupport {

    /**
     * Starts the WA server stand-in and the game's activity. Each test has a new application: the SDK
     * (a process singleton) initialises again for it.
     */
    public static AppActivity startGame() throws Exception {
        WAServer.start();
        set(WASdkProperties.getInstance(), "mInitialized", false);
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Sets the target's private field, or the class's static one. */
    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    private static Field field(Object target, String name) throws Exception {
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper (and its delayed posts) until done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(20000, 100, done);
    }

    public static void await(long limit, long step, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + limit;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(5);
        }
    }

    /** What the game logged of its SDK initialise, or null before it has. */
    public static String initLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            if (item.msg.startsWith("SDK initialize")) return item.msg;
        }
        return null;
    }

    /** Lets the debounce of the SDK's buttons pass, then clicks. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.isShown());
        view.performClick();
    }

    /** What the activity starts for a result next, once it has. */
    public static IntentForResult awaitStarted(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The next message to the game, once it has come; taken off the list. */
    public static JSONObject event() throws Exception {
        await(() -> !Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
        return message(Cocos2dxJavascriptJavaBridge.evaluated.remove(0));
    }

    /** The game's count-th message, once it has come. */
    public static JSONObject awaitEvent(int count) throws Exception {
        await(() -> Cocos2dxJavascriptJavaBridge.evaluated.size() >= count);
        return message(Cocos2dxJavascriptJavaBridge.evaluated.get(count - 1));
    }

    private static JSONObject message(String script) throws Exception {
        return new JSONObject(script.substring(script.indexOf("'") + 1, script.lastIndexOf("'")));
    }
}
