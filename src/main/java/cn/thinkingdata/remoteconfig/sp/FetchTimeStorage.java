/*
 * Persists the last fetch time as a long under a key suffixed with the fetch secret key, so each
 * secret key keeps its own time.
 */
package cn.thinkingdata.remoteconfig.sp;

import android.content.SharedPreferences;

import cn.thinkingdata.core.sp.SharedPreferencesStorage;

import java.util.concurrent.Future;

public final class FetchTimeStorage extends SharedPreferencesStorage<Long> {
    public FetchTimeStorage(Future future, String fetchConfigSecretKey) {
        super(future, "last_fetch_time_" + fetchConfigSecretKey);
    }

    @Override
    public void load(SharedPreferences sharedPreferences) {
        // A missing entry reads as 0.
        data = Long.valueOf(sharedPreferences.getLong(storageKey, 0L));
    }

    @Override
    public void save(SharedPreferences.Editor editor, Long value) {
        editor.putLong(storageKey, value.longValue());
        // apply writes asynchronously, so the value may not be on disk when save returns.
        editor.apply();
    }
}
