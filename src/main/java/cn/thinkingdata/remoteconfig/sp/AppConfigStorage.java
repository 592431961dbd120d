package cn.thinkingdata.remoteconfig.sp;

import android.content.SharedPreferences;

import cn.thinkingdata.core.sp.SharedPreferencesStorage;

import java.util.concurrent.Future;

public final class AppConfigStorage extends SharedPreferencesStorage<String> {
    public AppConfigStorage(Future<SharedPreferences> future) {
        super(future, "config_file_digest");
    }

    @Override
    public String create() {
        // Empty until FileTimestampTask records the digest of the config file's modification time.
        return "";
    }
}
