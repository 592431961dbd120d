package cn.thinkingdata.strategy.example;

import android.app.Application;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteConfigObservable;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteStatusObserver;
import cn.thinkingdata.remoteconfig.server.RemoteConfigServer;
import cn.thinkingdata.strategy.TDStrategy;
import cn.thinkingdata.strategy.core.result.TDStrategyResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The README's strategy example: an app, under Robolectric, driving TDStrategy against the server
 * stand-in, whose data file holds the td_strategy template. It starts the stand-in on a free loopback
 * port, or uses the one at the rc.url setting. Tracked events reach the strategies; each result the
 * listener receives is printed after the event that produced it.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyExample {
    private final Semaphore applied = new Semaphore(0);
    private final BlockingQueue<TDStrategyResult> results = new LinkedBlockingQueue<>();

    @Test
    public void run() throws Exception {
        String url = System.getProperty("rc.url");
        RemoteConfigServer server = null;
        if (url == null) {
            server = new RemoteConfigServer(0, System.getProperty("rc.data", RemoteConfigServer.DEFAULT_DATA),
                    RemoteConfigServer.DEFAULT_SALT);
            url = server.getUrl();
        }
        Application app = RuntimeEnvironment.getApplication();
        TDAnalytics.init(app, "demo-app", url);
        TDStrategy.setTriggerListener(results::addAll);
        TDRemoteConfigObservable.getInstance().addObserver(new TDRemoteStatusObserver() {
            @Override
            public void onChangeAccountSuccess(String appId, String templateCode, String clientUserId) {
            }

            @Override
            public void onConfigApplySuccess(String appId, String templateCode, String clientUserId) {
                System.out.println("[example] config applied: " + appId + "/" + templateCode);
                applied.release();
            }

            @Override
            public void onConfigExpired(String appId, String templateCode, String clientUserId) {
            }
        });
        TDStrategy.init(app, "demo-app", url);
        if (!applied.tryAcquire(30, TimeUnit.SECONDS)) {
            throw new AssertionError("the td_strategy config was not applied");
        }

        // Task 1001 fires on the third level_fail of the day at level >= 3.
        track("level_fail", "{\"level\":2}", false);
        track("level_fail", "{\"level\":3}", false);
        track("level_win", "{\"level\":3}", false);
        track("level_fail", "{\"level\":4}", false);
        track("level_fail", "{\"level\":5}", true);
        // Task 1002 fires on shop_open unless a purchase of at least 0.99 was made in the last day.
        track("shop_open", "{}", true);
        track("purchase", "{\"amount\":1.99}", false);
        track("shop_open", "{}", false);
        if (server != null) {
            server.stop();
        }
    }

    /** Tracks the event and prints what the listener receives for it; fails if that is not as expected. */
    private void track(String eventName, String properties, boolean expectResult) throws Exception {
        System.out.println("[example] track " + eventName + " " + properties);
        TDAnalytics.track(eventName, new JSONObject(properties));
        TDStrategyResult result = results.poll(expectResult ? 10 : 1, TimeUnit.SECONDS);
        if (result == null) {
            System.out.println("[example]   no strategy result");
        } else {
            System.out.println("[example]   strategy result: task " + result.taskId + " \"" + result.strategyName + "\"");
            System.out.println("[example]     content = " + result.content);
            System.out.println("[example]     userParams = " + result.userParams);
            System.out.println("[example]     opsProperties = " + result.opsProperties);
        }
        if ((result != null) != expectResult) {
            throw new AssertionError(expectResult ? "no result after " + eventName : "unexpected result after " + eventName);
        }
    }
}
