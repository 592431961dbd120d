package cn.thinkingdata.core.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the analytics library's storage plugin (the library can't be had): one
 * SharedPreferences file whose values sit in storages chosen by a numeric key. The constructor
 * opens the file into storedSharedPrefs and then calls createStorage, so subclasses build their
 * storages there.
 */
public abstract class AbstractStoragePlugin {
    protected final Future<SharedPreferences> storedSharedPrefs;

    public AbstractStoragePlugin(final Context context, final String prefsName) {
        FutureTask<SharedPreferences> open = new FutureTask<>(new Callable<SharedPreferences>() {
            @Override
            public SharedPreferences call() {
                return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            }
        });
        open.run();
        storedSharedPrefs = open;
        createStorage(context);
    }

    public abstract void createStorage(Context context);

    public abstract <T> SharedPreferencesStorage<T> getSharePreferenceStorage(int key);

    /**
     * The storage's value, or null for a key with no storage.
     */
    public Object get(int key) {
        SharedPreferencesStorage<Object> storage = getSharePreferenceStorage(key);
        return storage == null ? null : storage.get();
    }

    public <T> void save(int key, T value) {
        SharedPreferencesStorage<T> storage = getSharePreferenceStorage(key);
        if (storage != null) {
            storage.put(value);
        }
    }
}
