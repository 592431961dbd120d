/*
 * Persists the local user id as a string under local_user_id, and reads an empty string when
 * nothing is stored.
 */
package cn.thinkingdata.remoteconfig.sp;

import android.content.SharedPreferences;

import cn.thinkingdata.core.sp.SharedPreferencesStorage;

import java.util.concurrent.Future;

public final class LocalUserIdStorage extends SharedPreferencesStorage<String> {
    public LocalUserIdStorage(Future<SharedPreferences> future) {
        super(future, "local_user_id");
    }

    @Override
    public void load(SharedPreferences sharedPreferences) {
        data = sharedPreferences.getString(storageKey, "");
    }

    @Override
    public void save(SharedPreferences.Editor editor, String value) {
        editor.putString(storageKey, value);
        // Saved with apply, so the disk write finishes in the background after save returns.
        editor.apply();
    }
}
