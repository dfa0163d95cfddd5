/*
 * Holds JSON messages for the game's script side until the game has booted and is not paused, then
 * delivers each one as a cc.NativeMess.receive call evaluated on the GL thread. send() either
 * caches or delivers, bootUp() and onResume() flush the cache in arrival order, and onPause()
 * closes the gate again. State lives in a lazily created singleton plus a static cache list that
 * all callers share.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class CallGame {

    private static CallGame mInstance = null;

    public static ArrayList<JSONObject> CacheList = new ArrayList<>();

    Context mContext = null;

    public boolean bootUpDone = false;

    public boolean gamePause = false;

    public static CallGame getInstance() {
        if (mInstance == null) {
            mInstance = new CallGame();
        }
        return mInstance;
    }


    /**
     * Returns without flushing while either gate is closed, so the cached messages stay queued.
     */
    private void sendCacheMess() {
        if (bootUpDone == false || gamePause == true) {
            return;
        }

        int size = CacheList.size();
        for(int i=0;i<size;i++) {
            toGame(CacheList.get(i));
        }
        CacheList.clear();
    }

    /**
     * The context from SDKWrapper must be an AppActivity; any other type throws
     * ClassCastException.
     */
    private void toGame(JSONObject json) {
        // escape so the JSON text survives inside the single-quoted JS string literal
        String script = "cc.NativeMess.receive('"+json.toString().replace("\\", "\\\\").replace("'", "\\'")+"');";
        ((AppActivity) SDKWrapper.getInstance().getContext()).runOnGLThread(new LYrunnable(script));
    }

    public void bootUp() {
        bootUpDone = true;
        sendCacheMess();
    }

    public void onResume() {
        gamePause = false;
        sendCacheMess();
    }

    public void send(JSONObject json) {
        if (bootUpDone == false || gamePause == true) {
            CacheList.add(json);
            return;
        }

        toGame(json);
    }

    /**
     * Skips the boot and pause checks, so this message can reach the game ahead of messages still
     * cached.
     */
    public void immediatelySend(JSONObject json) {
        toGame(json);
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Only sets the flag; later send() calls are cached until onResume().
     */
    public void onPause() {
        gamePause = true;
    }
}
