/*
 * Merges a JSON object into a template's custom fetch parameters on the executor, using the same
 * merge rule that AppRemoteConfig.initialize applies to the settings' parameters.
 */
package cn.thinkingdata.remoteconfig.core;

import cn.thinkingdata.remoteconfig.utils.ConfigLogger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class SetCustomParamsTask implements Runnable {
    public final AppConfigState config;
    public final JSONObject params;

    public SetCustomParamsTask(AppConfigState appConfigState, JSONObject params) {
        this.config = appConfigState;
        this.params = params;
    }

    @Override
    public final void run() {
        if (params != null) {
            HashMap customParams = config.paramsMap;
            if (customParams != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = params.opt(key);
                    if (value != null) {
                        // Each value is stored as its toString text, so 5 becomes "5". Matching
                        // keys are overwritten, keys not in params keep their values, and a null
                        // params does nothing.
                        customParams.put(key, value.toString());
                    }
                }
            }
            ConfigLogger.logFormattedInfo("custom fetch params result is %s", config.paramsMap);
        }
    }
}
