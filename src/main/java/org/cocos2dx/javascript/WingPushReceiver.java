/*
 * Forwards opened push notifications to the game. Only broadcasts with the SDK's
 * notification-opened action are handled; each intent extra is copied by key into a WingMessage
 * JSON event sent through CallGame.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

import org.json.JSONObject;

public class WingPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.wa.sdk.push.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // A matching broadcast with no extras is only logged, and the game receives nothing.
            if (bundle == null) {
                Log.d("WingPushReceiver", "no data");
            } else {
                Log.d("WingPushReceiver", "show data");
                JSONObject recv = new JSONObject();
                Global.jsonSet(recv, "eventName", "WingMessage");

                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    Global.jsonSet(recv,key, bundle.get(key));
                }

                CallGame.getInstance().send(recv);

            }
        }
    }


}
