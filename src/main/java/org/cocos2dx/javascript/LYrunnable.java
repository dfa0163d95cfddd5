/*
 * When run, evaluates its stored JavaScript string through the Cocos2d-x bridge. CallGame posts it
 * to the GL thread.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class LYrunnable implements Runnable{
    private String script;
    LYrunnable(String script){
        this.script = script;
    }

    @Override
    public void run() {
        Cocos2dxJavascriptJavaBridge.evalString(this.script);
    }
}
