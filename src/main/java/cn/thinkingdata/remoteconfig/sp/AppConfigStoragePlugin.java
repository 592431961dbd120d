/*
 * Groups the per-app stored values for user ids, user id expiry and SDK and app config in a
 * preferences file named td.app.config.<appid>, and hands each one out by an integer key.
 * createStorage builds all five storages over the superclass's storedSharedPrefs. Until it has
 * run, every field is null, so getSharePreferenceStorage returns null for every key.
 */
package cn.thinkingdata.remoteconfig.sp;

import android.content.Context;

import cn.thinkingdata.core.sp.AbstractStoragePlugin;
import cn.thinkingdata.core.sp.SharedPreferencesStorage;

public final class AppConfigStoragePlugin extends AbstractStoragePlugin {
    public LocalUserIdStorage localUserIdStorage;
    public UserIdExpiredTimeStorage userIdExpiredTimeStorage;
    public LastClientUserIdStorage lastClientUserIdStorage;
    public SdkConfigStorage sdkConfigStorage;
    public AppConfigStorage appConfigStorage;

    public AppConfigStoragePlugin(Context context, String appid) {
        // The preference file name includes the appid, so each app id keeps its own user and
        // config values.
        super(context, "td.app.config." + appid);
    }

    @Override
    public void createStorage(Context context) {
        localUserIdStorage = new LocalUserIdStorage(storedSharedPrefs);
        userIdExpiredTimeStorage = new UserIdExpiredTimeStorage(storedSharedPrefs);
        lastClientUserIdStorage = new LastClientUserIdStorage(storedSharedPrefs);
        sdkConfigStorage = new SdkConfigStorage(storedSharedPrefs);
        appConfigStorage = new AppConfigStorage(storedSharedPrefs);
    }

    @Override
    public <T> SharedPreferencesStorage<T> getSharePreferenceStorage(int key) {
        // Unknown keys give null, which callers must check. The cast is unchecked, so asking for
        // the wrong T fails only later, when the value is used as that type.
        switch (key) {
            case 1010:
                return (SharedPreferencesStorage<T>) localUserIdStorage;
            case 1007:
                return (SharedPreferencesStorage<T>) userIdExpiredTimeStorage;
            case 1003:
                return (SharedPreferencesStorage<T>) lastClientUserIdStorage;
            case 1004:
                return (SharedPreferencesStorage<T>) sdkConfigStorage;
            case 1009:
                return (SharedPreferencesStorage<T>) appConfigStorage;
            default:
                return null;
        }
    }
}
