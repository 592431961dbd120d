package com.cocos.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos engine's game activity. The engine (renderer, script runtime) is not
 * rebuilt here: the activity is a plain Android activity that the game's activity extends.
 */
public class CocosActivity extends Activity {
}
