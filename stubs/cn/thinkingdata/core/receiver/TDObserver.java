package cn.thinkingdata.core.receiver;

import org.json.JSONObject;

/**
 * Stand-in for the analytics library's observer interface (the library can't be had): what the
 * analytics SDK tells the modules that sit on it.
 */
public interface TDObserver {
    void onLoginReceived(String accountId, String distinctId, String appId);

    void onSdkInitReceived(String appId);

    void onTimeCalibrated();

    void onLogoutReceived(String distinctId, String appId);

    void onDistinctIdReceived(String accountId, String distinctId, String appId);

    void onDataEnqueued(String eventName, JSONObject eventData);
}
