package cn.thinkingdata.core.receiver;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics library's observable (the library can't be had): the analytics SDK
 * tells every registered {@link TDObserver}, on the caller's thread.
 */
public final class TDAnalyticsObservable {
    private static final TDAnalyticsObservable INSTANCE = new TDAnalyticsObservable();
    private final List<TDObserver> observers = new CopyOnWriteArrayList<>();

    public static TDAnalyticsObservable getInstance() {
        return INSTANCE;
    }

    public void registerObserver(TDObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void onSdkInit(String appId) {
        for (TDObserver o : observers) o.onSdkInitReceived(appId);
    }

    public void onLogin(String accountId, String distinctId, String appId) {
        for (TDObserver o : observers) o.onLoginReceived(accountId, distinctId, appId);
    }

    public void onLogout(String distinctId, String appId) {
        for (TDObserver o : observers) o.onLogoutReceived(distinctId, appId);
    }

    public void onDistinctId(String accountId, String distinctId, String appId) {
        for (TDObserver o : observers) o.onDistinctIdReceived(accountId, distinctId, appId);
    }

    public void onDataEnqueued(String eventName, JSONObject eventData) {
        for (TDObserver o : observers) o.onDataEnqueued(eventName, eventData);
    }
}
