package cn.thinkingdata.strategy;

import android.content.Context;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.core.receiver.TDAnalyticsObservable;
import cn.thinkingdata.strategy.core.result.TDStrategyResult;
import cn.thinkingdata.strategy.core.result.TriggerListenerHolder;
import cn.thinkingdata.strategy.receiver.AnalyticsObserver;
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
import org.robolectric.RuntimeEnvironment;

/** Shared setup for the strategy tests: JSON, dates, event tracking and the results received. */
public final class StrategyTestSupport {
    public static final String APP_ID = "strategy-test-app";
    public static final List<TDStrategyResult> RESULTS = new ArrayList<>();
    private static boolean joined;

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

    /**
     * A fresh event store, and, once, the joins TDStrategy's init makes: analytics events to the
     * strategy observer, results to a listener that collects them.
     */
    public static void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field helper = EventStorage.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(EventStorage.getInstance(), null);
        context.deleteDatabase("td_strategy.db");
        EventStorage.getInstance().init(context);
        TDAnalytics.init(context, APP_ID, "http://127.0.0.1:1");
        if (!joined) {
            joined = true;
            TDAnalyticsObservable.getInstance().registerObserver(new AnalyticsObserver());
            TriggerListenerHolder.instance = new TriggerListenerHolder();
            TriggerListenerHolder.instance.listeners.add(RESULTS::addAll);
        }
        RESULTS.clear();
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

    /** Tracks the event as the app would, and waits until the strategy thread has handled it. */
    public static void track(String eventName, String properties) throws InterruptedException {
        TDAnalytics.track(eventName, json(properties));
        onStrategyThread(() -> { });
    }
}
