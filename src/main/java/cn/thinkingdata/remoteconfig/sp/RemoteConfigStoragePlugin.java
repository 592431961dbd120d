/*
 * Holds the fetched config, the config data and the last fetch time for one app in a preferences
 * file named td.remote.config.<appid>. Each entry's key also carries the fetch secret key. The
 * storages are built in the constructor through initStorages, and getSharePreferenceStorage maps
 * numeric keys to them.
 */
package cn.thinkingdata.remoteconfig.sp;

import android.content.Context;

import cn.thinkingdata.core.sp.AbstractStoragePlugin;
import cn.thinkingdata.core.sp.SharedPreferencesStorage;

public final class RemoteConfigStoragePlugin extends AbstractStoragePlugin {
    public FetchConfigStorage fetchConfigStorage;
    public ConfigDataStorage configDataStorage;
    public FetchTimeStorage fetchTimeStorage;

    public RemoteConfigStoragePlugin(Context context, String appid, String fetchConfigSecretKey) {
        super(context, "td.remote.config." + appid);
        initStorages(fetchConfigSecretKey);
    }

    /**
     * Calling this again with another secret key replaces all three storages, so later reads and
     * writes go to that key's entries in the same file.
     */
    public void initStorages(String fetchConfigSecretKey) {
        fetchConfigStorage = new FetchConfigStorage(storedSharedPrefs, fetchConfigSecretKey);
        configDataStorage = new ConfigDataStorage(storedSharedPrefs, fetchConfigSecretKey);
        fetchTimeStorage = new FetchTimeStorage(storedSharedPrefs, fetchConfigSecretKey);
    }

    @Override
    public void createStorage(Context context) {
        //构造函数中传入了 secret key 用于区分保存，所以创建 storage 的操作放在构造函数调用的 initStorages 里
    }

    @Override
    public <T> SharedPreferencesStorage<T> getSharePreferenceStorage(int key) {
        // Returns null for any other key; the casts are unchecked, as in AppConfigStoragePlugin.
        switch (key) {
            case 1002:
                return (SharedPreferencesStorage<T>) fetchConfigStorage;
            case 1008:
                return (SharedPreferencesStorage<T>) configDataStorage;
            case 1001:
                return (SharedPreferencesStorage<T>) fetchTimeStorage;
            default:
                return null;
        }
    }


}
