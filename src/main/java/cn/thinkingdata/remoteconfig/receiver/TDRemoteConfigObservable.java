/*
 * Sends remote config status events from a single process-wide instance to every registered
 * observer, on the caller's thread. The list is copy-on-write, so each notify loop walks a
 * snapshot: an observer added during a notification first hears the next one. There is no way to
 * remove an observer.
 */
package cn.thinkingdata.remoteconfig.receiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every TDRemoteStatusObserver, on the notifying thread. Observers may be added while
 * notifications run.
 */
public final class TDRemoteConfigObservable {
    private static final TDRemoteConfigObservable INSTANCE = new TDRemoteConfigObservable();
    private final List<TDRemoteStatusObserver> observers = new CopyOnWriteArrayList<>();

    public static TDRemoteConfigObservable getInstance() {
        return INSTANCE;
    }

    public void addObserver(TDRemoteStatusObserver observer) {
        // Null is dropped, so the loops never call through null; adding the same observer twice
        // makes it hear each event twice.
        if (observer != null) {
            observers.add(observer);
        }
    }

    public void notifyOnConfigApplySuccess(String appId, String templateCode, String clientUserId) {
        // An exception thrown by an observer ends the loop, and the observers after it are not
        // told.
        for (TDRemoteStatusObserver observer : observers) {
            observer.onConfigApplySuccess(appId, templateCode, clientUserId);
        }
    }

    public void notifyOnChangeAccount(String appId, String templateCode, String clientUserId) {
        for (TDRemoteStatusObserver observer : observers) {
            observer.onChangeAccountSuccess(appId, templateCode, clientUserId);
        }
    }

    public void notifyOnConfigExpired(String appId, String templateCode, String clientUserId) {
        for (TDRemoteStatusObserver observer : observers) {
            observer.onConfigExpired(appId, templateCode, clientUserId);
        }
    }
}
