/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not available here).
 * It has no GL surface: runOnGLThread runs the runnable on the main looper.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {

    public void runOnGLThread(final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
