package cn.thinkingdata.strategy.task;

import org.json.JSONObject;

/**
 * The client params set through TDStrategy, loaded from the prefs on first use.
 */
public final class ClientParamsStore {
    public static ClientParamsStore instance;

    public JSONObject clientParams;
}
