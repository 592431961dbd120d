package cn.thinkingdata.remoteconfig.model;

import org.json.JSONObject;

/**
 * One fetch as parseResponse reads it: code 0 is success, with the server timestamp and the
 * decoded data (config, type, templateInfo, localUserId).
 */
public class FetchResult {
    public int code;
    public String message;
    public long timestamp;
    public JSONObject config;
}
