package cn.thinkingdata.strategy;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.remoteconfig.RemoteConfigTestBase;
import cn.thinkingdata.strategy.core.result.TDStrategyResult;
import cn.thinkingdata.strategy.core.task.StrategyTaskManager;
import cn.thinkingdata.strategy.storage.db.EventStorage;
import cn.thinkingdata.strategy.task.StrategyExecutor;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;

/**
 * Shared setup for the strategy tests: the remote-config server stand-in and a fresh appId (from
 * RemoteConfigTestBase), a fresh event store, the results the trigger listener received; JSON and
 * dates.
 */
public abstract class StrategyTestSupport extends RemoteConfigTestBase {
    public static final String APP_ID = "strategy-test-app";
    public static final List<TDStrategyResult> RESULTS = new ArrayList<>();

    /** JSON written with single quotes. */
    public static JSONObject json(String text) {
        try {
            return new JSONObject(text.replace('\'', '"'));
        } catch (Exception e) {
            throw new AssertionError(text, e);
        }
    }

    /** Now plus the given milliseconds, as "yyyy-MM-dd HH:mm:ss" in the device zone. */
    public static String time(long offsetMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(System.currentTimeMillis() + offsetMillis);
    }

    public static double deviceZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    /** The event store starts empty in each test's app; the listener is set as an app sets it. */
    @Before
    public void setUpStrategy() throws Exception {
        Field helper = EventStorage.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(EventStorage.getInstance(), null);
        EventStorage.getInstance().init(app);
        TDStrategy.setTriggerListener(RESULTS::addAll);
        RESULTS.clear();
        TDAnalytics.init(app, appId, server.getUrl());
    }

    /** Serves a td_strategy config with these tasks. */
    protected void serveStrategy(String tasks) throws Exception {
        serve("{'templates':{'td_strategy':{'templateInfo':{'activationStrategy':'immediately'},'config':{'tasks':[" + tasks + "]}}}}");
    }

    /** Serves the tasks, inits TDStrategy for this test's app and waits for its tasks. */
    protected StrategyTaskManager initStrategy(String tasks) throws Exception {
        serveStrategy(tasks);
        TDStrategy.init(app, appId, server.getUrl());
        settle();
        return StrategyTaskManager.managers.get(appId);
    }

    /** Waits until the strategy thread and remote config's executor have run all they were given. */
    protected static void settle() throws Exception {
        onStrategyThread(() -> { });
        drain();
        onStrategyThread(() -> { });
    }

    /** Runs the job on the strategy thread and waits for it and everything queued before it. */
    public static void onStrategyThread(Runnable job) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        StrategyExecutor.getInstance().execute(() -> {
            try {
                job.run();
            } finally {
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("strategy thread timed out");
        }
    }

    /** Tracks the event as the app does, and waits until the strategy thread has handled it. */
    public static void track(String eventName, String properties) throws InterruptedException {
        TDAnalytics.track(eventName, json(properties));
        onStrategyThread(() -> { });
    }
}
