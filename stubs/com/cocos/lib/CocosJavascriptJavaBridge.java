package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos engine's Java-to-script bridge. There is no script runtime here: each
 * script the Java side evaluates is printed to standard output and logged under tag "CocosJS".
 */
public class CocosJavascriptJavaBridge {
    public static int evalString(String script) {
        System.out.println("evalString: " + script);
        Log.d("CocosJS", script);
        return 0;
    }
}
