package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push service's "notification opened" broadcast reaches the game as WingMessage. */
@RunWith(RobolectricTestRunner.class)
public class WingPushReceiverTest {

    @Test
    public void openedNotificationReachesTheGameWithItsExtras() {
        CallGame.CacheList.clear();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.bootUp();

        // through the manifest registration, as the push service sends it
        activity.sendBroadcast(new Intent("com.wa.sdk.push.intent.NOTIFICATION_OPENED")
                .setPackage(activity.getPackageName()).putExtra("msgId", "m7"));
        // other actions and an opened notification without extras send nothing
        new WingPushReceiver().onReceive(activity, new Intent("com.wa.sdk.push.intent.OTHER").putExtra("msgId", "x"));
        new WingPushReceiver().onReceive(activity, new Intent("com.wa.sdk.push.intent.NOTIFICATION_OPENED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(java.util.Collections.singletonList(
                "cc.NativeMess.receive('{\"eventName\":\"WingMessage\",\"msgId\":\"m7\"}');"),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }
}
