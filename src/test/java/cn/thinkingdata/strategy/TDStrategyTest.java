/*
 * TDStrategy is exercised through StrategyTestSupport. initStrategy serves a td_strategy template,
 * inits TDStrategy for the test's appId and waits with settle. The tests then inspect the task
 * manager in StrategyTaskManager.managers, stored prefs, the RESULTS list the trigger listener
 * fills, and the log. A later fetch, a login, or an expired template must each lead to the
 * manager's task list being rebuilt or emptied.
 */
package cn.thinkingdata.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.remoteconfig.server.RemoteConfigServer;
import cn.thinkingdata.remoteconfig.utils.ConfigPreferences;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.core.task.StrategyTaskManager;
import cn.thinkingdata.strategy.core.trigger.BlackListTrigger;
import cn.thinkingdata.strategy.core.trigger.DefaultTrigger;
import cn.thinkingdata.strategy.task.ClientParamsStore;
import cn.thinkingdata.strategy.utils.RuleLogger;
import cn.thinkingdata.strategy.utils.StrategyPrefs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** TDStrategy as an app uses it: init, client params, rebuilt tasks and logging, against the server stand-in. */
public class TDStrategyTest extends StrategyTestSupport {
    /**
     * A minimal task with one trigger on event 'e'.
     */
    private static final String TASK = "{'taskId':'a','triggers':[{'events':[{'eventName':'e'}]}]}";

    @Test
    public void initFetchesTheStrategyTemplateAndBuildsItsTasks() throws Exception {
        // The server returns the contents of the DEFAULT_DATA file as is.
        serve(new String(Files.readAllBytes(Paths.get(RemoteConfigServer.DEFAULT_DATA)), StandardCharsets.UTF_8));
        TDStrategy.init(app, appId, server.getUrl());
        settle();
        assertEquals("td_strategy", server.requests.get(0).get("template_code").getAsString());
        List<StrategyTask> tasks = StrategyTaskManager.managers.get(appId).strategyTasks;
        // The file's two tasks build a DefaultTrigger first and then a BlackListTrigger.
        assertEquals(2, tasks.size());
        assertTrue(tasks.get(0).triggers.get(0) instanceof DefaultTrigger);
        assertTrue(tasks.get(1).triggers.get(0) instanceof BlackListTrigger);
    }

    @Test
    public void aCachedStrategySwitchStopsInit() throws Exception {
        // What an earlier run cached of the system config.
        ConfigPreferences.getInstance().init(app);
        // The cached config disables strategy client version 1.1.2, so init builds no manager for
        // this appId.
        ConfigPreferences.getInstance().save("td_system_config_" + appId, "{\"strategy_client\":{\"disabled_version_list\":[\"1.1.2\"]}}");
        initStrategy(TASK);
        assertNull(StrategyTaskManager.managers.get(appId));
    }

    @Test
    public void clientParamsAreAddedRemovedAndKeptAcrossRestarts() throws Exception {
        initStrategy("");
        // Clearing the instance makes the store load its params again on next use.
        ClientParamsStore.instance = null;
        TDStrategy.addClientParams(json("{'vip':true,'tags':['a'],'level':3}"));
        TDStrategy.removeClientParam("level");
        settle();
        // A restart: the params are read again from the prefs.
        ClientParamsStore.instance = null;
        TDStrategy.addClientParams(json("{'coins':5}"));
        settle();
        // vip and tags survive the reset, level stays removed and coins is added, all under the
        // td_client_value key.
        assertEquals("{\"vip\":true,\"tags\":[\"a\"],\"coins\":5}",
                StrategyPrefs.getInstance().preferences.getString("td_client_value", null));
    }

    @Test
    public void appliedChangedAndExpiredConfigsRebuildTheTasks() throws Exception {
        // A TS05 window that started an hour ago, with a quota filter on event 'e'.
        String task = "{'taskId':'a','triggers':[{'periodTimeSymbol':'TS05','periodStart':'" + time(-3600000L)
                + "','events':[{'eventName':'e','taPropQuota':{'analysis':'A200','calcuSymbol':'C030','ftv':[1]}}]}],'template':{}}";
        StrategyTaskManager manager = initStrategy(task);
        assertEquals(1, manager.strategyTasks.size());
        // Serving the task twice lets the refetch below show up as two built tasks.
        serveStrategy(task + "," + task);
        TDRemoteConfig.fetch(appId, "td_strategy");
        settle();
        assertEquals(2, manager.strategyTasks.size());

        // A first login keeps the cached config, and its refetch fails: only the change rebuilds.
        serve("{'templates':{}}");
        // The reference is kept so assertNotSame can prove the list was replaced, not reused.
        List<StrategyTask> built = manager.strategyTasks;
        TDAnalytics.login("player-1");
        waitFor(() -> server.requests.size() == 3);
        settle();
        assertNotSame(built, manager.strategyTasks);
        assertEquals(2, manager.strategyTasks.size());

        // Once the config has expired, an event that met the trigger before gives no result.
        track("e", "{}");
        // Before expiry, the tracked event gives a result.
        assertFalse(RESULTS.isEmpty());
        RESULTS.clear();
        // expireTime is in seconds, one second in the past.
        template("td_strategy").expireTime = System.currentTimeMillis() / 1000 - 1;
        track("e", "{}");
        settle();
        assertTrue(RESULTS.isEmpty());
        assertEquals(0, manager.strategyTasks.size());
    }

    @Test
    public void enableLogTurnsTheLogOnForGood() throws Exception {
        // The static flag is reset so only this test's enableLog calls decide the log.
        RuleLogger.enabled = false;
        TDStrategy.enableLog(true);
        // Turning the log off after turning it on leaves it on: init success is still logged.
        TDStrategy.enableLog(false);
        initStrategy("");
        assertTrue(ShadowLog.getLogsForTag("TDStrategy").stream().anyMatch(log -> log.msg.contains("init success with appId = " + appId)));
    }
}
