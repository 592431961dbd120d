package cn.thinkingdata.remoteconfig.sp;

import android.content.SharedPreferences;

import cn.thinkingdata.core.sp.SharedPreferencesStorage;

import java.util.concurrent.Future;

public final class UserIdExpiredTimeStorage extends SharedPreferencesStorage<Long> {
    public UserIdExpiredTimeStorage(Future<SharedPreferences> future) {
        super(future, "user_id_expired_time");
    }

    @Override
    public void load(SharedPreferences sharedPreferences) {
        // -1 marks that no expiry time has been saved.
        data = Long.valueOf(sharedPreferences.getLong(storageKey, -1L));
    }

    @Override
    public void save(SharedPreferences.Editor editor, Long value) {
        // A null value throws on unboxing.
        editor.putLong(storageKey, value.longValue());
        editor.apply();
    }
}
