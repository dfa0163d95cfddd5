/*
 * Stand-in for the cocos2d-x JavaScript bridge: the game side is not here, so every script
 * handed to evalString is kept in order and passed to the listener (the host prints it; tests read it).
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static Consumer<String> listener;

    public static int evalString(String script) {
        evaluated.add(script);
        if (listener != null) {
            listener.accept(script);
        }
        return 1;
    }
}
