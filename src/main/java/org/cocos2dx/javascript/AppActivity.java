package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().init(this);
        CallGame.getInstance().init(this);
        Global.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CallGame.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CallGame.getInstance().onPause();
    }

    /** Called by the game once its scripts are ready for messages. */
    public static void bootUp() {
        CallGame.getInstance().bootUp();
    }
}
