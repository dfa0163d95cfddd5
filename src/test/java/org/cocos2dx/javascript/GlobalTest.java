/*
 * Checks the static Global bridges against a freshly built AppActivity: the device id comes from
 * the secure settings, the two device strings are assembled from Build fields, and copyMessage
 * ends up on the system clipboard.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four device bridges the game calls on Global. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void deviceBridgesAnswerFromTheRunningActivity() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Puts a known ANDROID_ID into the secure settings, so the value getPhoneDeviceID returns
        // can be compared exactly.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        assertEquals("a1b2c3", Global.getPhoneDeviceID());
        assertEquals("android_" + Build.VERSION.RELEASE + "_" + Build.BRAND + "_" + Build.MODEL, Global.systemInfo());
        assertEquals(Build.BRAND + "," + Build.MODEL + ",android," + Build.VERSION.RELEASE, Global.getDeviceInfo());

        Global.copyMessage("invite code 42");
        // Runs the main looper before reading the clipboard, so any clipboard write that
        // copyMessage posts there has already happened.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
