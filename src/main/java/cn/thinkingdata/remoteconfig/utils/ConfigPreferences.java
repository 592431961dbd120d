/*
 * Lazily created singleton around one private SharedPreferences file. init must be given a Context
 * before save stores anything, because save silently returns while the preferences field is still
 * null.
 */
package cn.thinkingdata.remoteconfig.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConfigPreferences {

    public SharedPreferences preferences;

    public static ConfigPreferences instance;

    public static ConfigPreferences getInstance() {
        if (instance == null) {
            instance = new ConfigPreferences();
        }
        return instance;
    }

    // region 初始化

    /**
     * 初始化 SharedPreferences
     *
     * @param context application context
     */
    public final void init(Context context) {
        // Repeated init calls keep the first handle and ignore any later context.
        if (preferences == null) {
            preferences = context.getSharedPreferences("td_remote_config_sp", Context.MODE_PRIVATE);
        }
    }

    // endregion

    // region save

    /**
     * 保存数据
     *
     * @param key   索引
     * @param value 值
     */
    public final void save(String key, String value) {
        SharedPreferences prefs = preferences;
        if (prefs == null) {
            return;
        }
        // apply() commits to memory at once and writes to disk in the background, so no result or
        // error comes back.
        prefs.edit().putString(key, value).apply();
    }



    // endregion
}
