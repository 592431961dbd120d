/*
 * Base for the Robolectric remote config tests. Before each test it takes a new appId and clears
 * RemoteConfigManager's statics. It then writes DATA to a temp file and starts a loopback server
 * that serves it with the default salt. After each test it waits for queued tasks, drops the
 * coordinator's pending messages and task sets, and stops the server. Observer callbacks are
 * recorded in the static events list for tests to search.
 */
package cn.thinkingdata.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.thinkingdata.remoteconfig.core.AppConfigState;
import cn.thinkingdata.remoteconfig.core.RemoteConfigManager;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteConfigObservable;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteStatusObserver;
import cn.thinkingdata.remoteconfig.server.RemoteConfigServer;
import cn.thinkingdata.remoteconfig.task.ConfigUpdateCoordinator;
import cn.thinkingdata.remoteconfig.task.TaskExecutor;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Shared setup: a server stand-in on a free loopback port serving DATA, a fresh appId per test
 * (SDK statics outlive a test), and the status observers' calls recorded in events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RemoteConfigTestBase {
    /**
     * Written with single quotes, which serve turns into double quotes. 'default' is debug and
     * activates immediately, 'later' activates later, and 'system' lists disabled client versions.
     */
    static final String DATA = "{'templates':{"
            + "'default':{'debug':true,'templateInfo':{'activationStrategy':'immediately'},'config':{'text':'server',"
            + "'level':30,'ratio':1.5,'on':'TRUE','list':[1,2],'a':{'b':[1]},'#strategy_status_map':{'s':1}}},"
            + "'later':{'templateInfo':{'activationStrategy':'later'},'config':{'text':'later'}}},"
            + "'system':{'stopped':{'rcc_client':{'disabled_version_list':['1.1.2']}},"
            + "'partial':{'strategy_client':{'disabled_version_list':['2.0']}}}}";
    /**
     * Copy-on-write lets callbacks add events while a test iterates the list.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Static across tests, so each test gets a new appId: app1, app2 and so on.
     */
    private static int apps;

    protected Application app;
    protected String appId;
    protected RemoteConfigServer server;
    File data;

    @Before
    public void setUpBase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        appId = "app" + (++apps);
        // The observable outlives a test, so the observer is added once; adding it each time would
        // record every callback repeatedly.
        if (apps == 1) {
            TDRemoteConfigObservable.getInstance().addObserver(new TDRemoteStatusObserver() {
                public void onChangeAccountSuccess(String appId, String code, String userId) {
                    events.add("account " + appId + " " + code + " " + userId);
                }

                public void onConfigApplySuccess(String appId, String code, String userId) {
                    events.add("apply " + appId + " " + code);
                }

                public void onConfigExpired(String appId, String code, String userId) {
                    events.add("expired " + appId + " " + code);
                }
            });
        }
        // Forgets earlier tests' managers and default app so that init starts fresh.
        RemoteConfigManager.instances.clear();
        RemoteConfigManager.defaultAppId = null;
        data = File.createTempFile("rc-data", ".json");
        serve(DATA);
        // Port 0 lets the system choose a free port.
        server = new RemoteConfigServer(0, data.getPath(), RemoteConfigServer.DEFAULT_SALT);
    }

    @After
    public void tearDownBase() throws Exception {
        // Draining first lets queued tasks finish before the coordinator's state is cleared.
        drain();
        ConfigUpdateCoordinator coordinator = ConfigUpdateCoordinator.getInstance();
        // Drops scheduled retries so that none fires in the next test.
        coordinator.handler.removeCallbacksAndMessages(null);
        coordinator.normalTasks.clear();
        coordinator.debugTasks.clear();
        server.stop();
        TDRemoteConfig.enableLog(false);
    }

    protected void serve(String json) throws Exception {
        Files.write(data.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** Inits this test's app (the default app) and waits for its first fetch. */
    void init() throws Exception {
        TDRemoteConfig.init(app, appId, server.getUrl());
        drain();
    }

    protected AppConfigState template(String code) {
        // An empty code names the default template.
        return RemoteConfigManager.getInstance(appId).configStore.getTemplate(code);
    }

    JsonObject lastParams() {
        // The "request_params" object of the last request the server recorded.
        return server.requests.get(server.requests.size() - 1).getAsJsonObject("request_params");
    }

    /** Waits until every task given to the SDK's executor so far has run. */
    protected static void drain() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The latch task queues behind the earlier ones, so its run marks them done; 20 seconds
        // without it fail the test.
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Moves the clock past the coordinator's delays; returns the path of the request they sent. */
    String passDelays(int seconds) throws Exception {
        int sent = server.paths.size();
        // Runs the coordinator handler's messages that fall due within the given seconds of looper
        // time.
        shadowOf(ConfigUpdateCoordinator.getInstance().handler.getLooper()).idleFor(Duration.ofSeconds(seconds));
        drain();
        // Exactly one new request must result, and its path is returned.
        assertEquals(sent + 1, server.paths.size());
        return server.paths.get(sent);
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds and fails on timeout, then drains tasks the
        // awaited event may have queued.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        drain();
    }
}
