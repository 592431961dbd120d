package cn.thinkingdata.core.sp;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * Stand-in for the analytics library's single stored value (the library can't be had). It is read
 * from the file once, on first use, and then kept in data. By default the value is a String whose
 * default is create(); other types override load and save.
 */
public class SharedPreferencesStorage<T> {
    protected T data;
    protected final String storageKey;
    private final Future<SharedPreferences> loadStoredPreferences;
    private boolean loaded;

    public SharedPreferencesStorage(Future<SharedPreferences> loadStoredPreferences, String storageKey) {
        this.loadStoredPreferences = loadStoredPreferences;
        this.storageKey = storageKey;
    }

    public T create() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public void load(SharedPreferences sharedPreferences) {
        data = (T) sharedPreferences.getString(storageKey, (String) create());
    }

    public void save(SharedPreferences.Editor editor, T value) {
        editor.putString(storageKey, (String) value);
        editor.apply();
    }

    public synchronized T get() {
        if (!loaded) {
            load(preferences());
            loaded = true;
        }
        return data;
    }

    public synchronized void put(T value) {
        data = value;
        loaded = true;
        save(preferences().edit(), value);
    }

    private SharedPreferences preferences() {
        try {
            return loadStoredPreferences.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
