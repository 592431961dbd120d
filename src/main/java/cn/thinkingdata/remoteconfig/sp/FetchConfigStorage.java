/*
 * Stores the last fetched remote config as a JSON string under a key suffixed with the fetch
 * secret key, and creates an empty JSON object by default.
 */
package cn.thinkingdata.remoteconfig.sp;

import cn.thinkingdata.core.sp.SharedPreferencesStorage;

import java.util.concurrent.Future;

public final class FetchConfigStorage extends SharedPreferencesStorage<String> {
    public FetchConfigStorage(Future future, String fetchConfigSecretKey) {
        super(future, "last_fetch_config_" + fetchConfigSecretKey);
    }

    @Override
    public String create() {
        return "{}";
    }
}
