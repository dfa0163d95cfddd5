/*
 * Checks how AppActivity starts and how the CallGame channel turns event JSON into
 * cc.NativeMess.receive scripts for the game. Messages sent before bootUp or while paused are held
 * and delivered in order later, while immediatelySend goes out at once. Before each test,
 * CallGame's static state is reset because it survives between tests. The last test reads the
 * script's string literal back as JavaScript would, to prove the JSON inside is intact.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start and the message channel to the game. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        // the shell's singletons outlive one test in the same sandbox
        CallGame.getInstance().bootUpDone = false;
        CallGame.CacheList.clear();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static JSONObject event(String name) throws Exception {
        return new JSONObject().put("eventName", name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String script(String name) {
        // The script expected for a message that carries only an eventName; "Early" gives
        // cc.NativeMess.receive('{"eventName":"Early"}');
        return "cc.NativeMess.receive('{\"eventName\":\"" + name + "\"}');";
    }

    @Test
    public void startsAndDeliversQueuedMessagesOnBoot() throws Exception {
        CallGame.getInstance().send(event("Early"));
        idle();
        // Before bootUp the message is held rather than evaluated.
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());

        AppActivity.bootUp();
        CallGame.getInstance().send(event("Late"));
        idle();
        // On boot the held message goes out first, ahead of the later one.
        assertEquals(java.util.Arrays.asList(script("Early"), script("Late")), Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void pauseHoldsTheQueueButNotImmediateMessages() throws Exception {
        AppActivity.bootUp();
        controller.pause();
        CallGame.getInstance().send(event("Queued"));
        CallGame.getInstance().immediatelySend(event("Now"));
        idle();
        // While paused, only the immediate message reaches the game.
        assertEquals(java.util.Collections.singletonList(script("Now")), Cocos2dxJavascriptJavaBridge.evaluated);

        controller.resume();
        idle();
        // Resuming releases the held message after "Now".
        assertEquals(java.util.Arrays.asList(script("Now"), script("Queued")), Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void quotesAndBackslashesSurviveTheScriptLiteral() throws Exception {
        AppActivity.bootUp();
        // The text holds an apostrophe, backslashes and double quotes, and each must be escaped
        // inside the literal.
        String text = "it's C:\\game\\ \"ok\"";
        CallGame.getInstance().send(event("Text").put("text", text));
        idle();

        String script = Cocos2dxJavascriptJavaBridge.evaluated.get(0);
        String prefix = "cc.NativeMess.receive('";
        assertTrue(script, script.startsWith(prefix) && script.endsWith("');"));
        // read the single-quoted JS string literal as the game's engine would
        String literal = script.substring(prefix.length(), script.length() - 3);
        // Built from the literal with the prefix and the closing "');" cut off and its escapes
        // undone.
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // An unescaped quote would end the JS string early and cut the JSON short.
            if (c == '\'') throw new AssertionError("unescaped quote ends the literal: " + script);
            // A backslash is dropped and the character after it kept as is, so \' becomes ' and \\
            // becomes \.
            json.append(c == '\\' ? literal.charAt(++i) : c);
        }
        assertEquals(text, new JSONObject(json.toString()).getString("text"));
    }
}
