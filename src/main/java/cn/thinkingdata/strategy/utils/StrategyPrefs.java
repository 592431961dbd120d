/*
 * Holds the strategy module's SharedPreferences file. One shared instance opens it with the first
 * context given to init, and save writes strings through apply, which does not wait for the disk.
 */
package cn.thinkingdata.strategy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The strategy module's SharedPreferences.
 */
public final class StrategyPrefs {
    private static final StrategyPrefs INSTANCE = new StrategyPrefs();

    /** Null until init. */
    public SharedPreferences preferences;

    public static StrategyPrefs getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Later inits keep the first file.
        if (preferences == null) {
            preferences = context.getSharedPreferences("td_strategy_sp", Context.MODE_PRIVATE);
        }
    }

    /** Saves made before init are dropped. */
    public void save(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }
}
