package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the engine's script bridge: there is no script engine, so each string the game
 * script would evaluate is recorded and printed.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static int evalString(String script) {
        evaluated.add(script);
        System.out.println("script <- " + script);
        // Always 1; the engine's native evalString runs the script.
        return 1;
    }
}
