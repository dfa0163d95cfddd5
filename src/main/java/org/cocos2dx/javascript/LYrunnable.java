package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class LYrunnable implements Runnable{
    private String str;
    LYrunnable(String str){
        this.str = str;
    }

    @Override
    public void run() {
        // Runs the script on whichever thread executes this; CallGame posts it to the GL thread.
        Cocos2dxJavascriptJavaBridge.evalString(this.str);
    }
}
