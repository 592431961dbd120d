package cn.thinkingdata.remoteconfig.sp;

import cn.thinkingdata.core.sp.SharedPreferencesStorage;

import java.util.concurrent.Future;

public final class ConfigDataStorage extends SharedPreferencesStorage<String> {
    public ConfigDataStorage(Future future, String fetchConfigSecretKey) {
        // Suffixed with the secret key, like the fetched config beside it.
        super(future, "default_params_" + fetchConfigSecretKey);
    }

    @Override
    public String create() {
        // Starts as an empty JSON object, so no defaults parse before any are set.
        return "{}";
    }
}
