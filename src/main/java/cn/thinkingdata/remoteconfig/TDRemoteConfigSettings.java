package cn.thinkingdata.remoteconfig;

import org.json.JSONObject;

/**
 * Settings for TDRemoteConfig.init. An empty templateCode means "default"; mode is NORMAL unless
 * set to DEBUG.
 */
public class TDRemoteConfigSettings {
    public String appId;
    public String serverUrl;
    public String templateCode;
    public TDRemoteConfigMode mode = TDRemoteConfigMode.NORMAL;
    private JSONObject customFetchParams;

    public JSONObject getCustomFetchParams() {
        return customFetchParams;
    }

    /**
     * Sent with every fetch of this template, as SDK-side custom params are.
     */
    public void setCustomFetchParams(JSONObject customFetchParams) {
        this.customFetchParams = customFetchParams;
    }

    public enum TDRemoteConfigMode {
        NORMAL,
        DEBUG
    }
}
