/*
 * Each test drives the public TDRemoteConfig API against the test server from
 * RemoteConfigTestBase. It then checks three things: the bodies the server recorded in
 * server.requests, the values getData returns, and the strings in events. Init, fetch, login and
 * the network and lifecycle callbacks all end in a request, so most tests wait with drain or
 * waitFor before asserting. Request counts are read as "how many fetches have happened". Because
 * of that, an assertion on size() or requests.get(n) depends on every earlier step having sent
 * exactly its own fetch.
 */
package cn.thinkingdata.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.remoteconfig.core.TDObject;
import cn.thinkingdata.remoteconfig.sysconfig.SystemConfigManager;
import cn.thinkingdata.remoteconfig.task.ConfigTask;
import cn.thinkingdata.remoteconfig.task.ConfigUpdateCoordinator;
import cn.thinkingdata.remoteconfig.utils.ConfigPreferences;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * TDRemoteConfig as an app uses it: init, fetch, data, defaults, params, account change, scheduled
 * fetches and the system switch, against the server stand-in.
 */
public class TDRemoteConfigTest extends RemoteConfigTestBase {

    @Test
    public void initFetchesTheTemplateInDebugMode() throws Exception {
        TDRemoteConfigSettings settings = new TDRemoteConfigSettings();
        // The leading space and the extra URL path are there on purpose. The assertion below
        // expects the appid sent to equal the bare appId, and the request still reaches the
        // server.
        settings.appId = " " + appId;
        settings.serverUrl = server.getUrl() + "/ignored/path";
        settings.mode = TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG;
        TDRemoteConfig.init(app, settings);
        drain();

        assertEquals(appId, server.requests.get(0).get("appid").getAsString());
        assertEquals("server", TDRemoteConfig.getData().get("text").stringValue());
        // ConfigTask is compared by value, so a fresh task with the same appId and the "default"
        // template code finds the one init registered for debug mode.
        assertTrue(ConfigUpdateCoordinator.getInstance().debugTasks.contains(new ConfigTask(appId, "default")));
        // In debug mode a later scheduled request goes to the debug path once passDelays has moved
        // past 31.
        assertEquals("/v1/remote-config/debug", passDelays(31));
    }

    @Test
    public void fetchAppliesTheServerConfigAndTellsListeners() throws Exception {
        init();
        final List<JSONObject> results = new ArrayList<>();
        TDRemoteConfig.addConfigFetchListener(new TDRemoteConfig.OnConfigFetchListener() {
            public void onFetchSuccess(JSONObject result) {
                results.add(result);
            }
        });
        // Swapping 'server' for 'changed' makes this fetch's data differ from what init already
        // applied. The check below can then only pass if the new fetch was applied.
        serve(DATA.replace("'server'", "'changed'"));
        TDRemoteConfig.fetch();
        drain();

        assertEquals("changed", TDRemoteConfig.getData().get("text").stringValue());
        // The listener gets only the strategy_status_map part of the response, not the config
        // values themselves.
        assertEquals("{\"strategy_status_map\":{\"s\":1}}", results.get(0).toString());
        assertTrue(events.contains("apply " + appId + " default"));
        // The server's local user id comes back with the next fetch.
        assertTrue(server.requests.get(1).has("local_user_id"));
    }

    @Test
    public void getDataReadsTypedValuesAndFallsBackToDefaults() throws Exception {
        init();
        // These defaults mix keys the server also sends ('text') with keys it does not ('a',
        // 'gone').
        TDRemoteConfig.setDefaultValues(new JSONObject("{'text':'local','a':{'c':'d'},'gone':7}"));

        // A numeric server value comes back through longValue as a Long.
        assertEquals(Long.valueOf(30), TDRemoteConfig.getData().get("level").longValue());
        assertEquals(Double.valueOf(1.5), TDRemoteConfig.getData().get("ratio").doubleValue());
        assertEquals(Boolean.TRUE, TDRemoteConfig.getData().get("on").booleanValue());
        assertEquals(2, TDRemoteConfig.getData().get("list").arrayValue().length());
        // A server value wins over a default for the same key: 'local' is hidden by 'server'.
        assertEquals("server", TDRemoteConfig.getData().get("text").stringValue());
        // Defaults can be nested objects, reached by chaining get.
        assertEquals("d", TDRemoteConfig.getData().get("a").get("c").stringValue());
        // 'gone' is absent from the server data, so the default 7 is returned.
        assertEquals(Long.valueOf(7), TDRemoteConfig.getData().get("gone").longValue());
        // With neither a server value nor a default, the fallback passed to get is returned.
        assertEquals("x", TDRemoteConfig.getData().get("none", "x").configValue());
    }

    @Test
    public void defaultValuesMergeFromJsonAndFileAndClear() throws Exception {
        TDRemoteConfig.init(app, appId, server.getUrl());
        File file = File.createTempFile("defaults", ".json");
        // The newline inside the JSON checks that the file is parsed as JSON and not line by line.
        Files.write(file.toPath(), "{\"k2\":\n\"b\"}".getBytes());
        TDRemoteConfig.setDefaultValues(new JSONObject("{'k1':'a'}"));
        TDRemoteConfig.setDefaultValues(file.getPath());
        // The values are only read after drain, so any queued load of the file has run first.
        drain();

        assertEquals("a", TDRemoteConfig.getData().get("k1").stringValue());
        assertEquals("b", TDRemoteConfig.getData().get("k2").stringValue());
        // One clear removes defaults from both sources; stringValue then gives null for a key with
        // no value at all.
        TDRemoteConfig.clearDefaultValues();
        assertNull(TDRemoteConfig.getData().get("k1").stringValue());
        assertNull(TDRemoteConfig.getData().get("k2").stringValue());
    }

    @Test
    public void customParamsAreSentWithEachFetchUntilRemoved() throws Exception {
        TDRemoteConfigSettings settings = new TDRemoteConfigSettings();
        settings.appId = appId;
        settings.serverUrl = server.getUrl();
        settings.setCustomFetchParams(new JSONObject("{'channel':'store'}"));
        TDRemoteConfig.init(app, settings);
        // Params set after init are added to those given in settings: 'channel' is still sent
        // below. A '#'-prefixed key from the caller is sent with the caller's value.
        TDRemoteConfig.setCustomFetchParams(new JSONObject("{'level':7,'#os':'custom'}"));
        TDRemoteConfig.fetch();
        drain();

        JsonObject params = lastParams();
        assertEquals("store", params.get("channel").getAsString());
        assertEquals("7", params.get("level").getAsString());
        assertEquals("custom", params.get("#os").getAsString());
        // Removing a param changes only the fetches made after it.
        TDRemoteConfig.removeCustomFetchParam("level");
        TDRemoteConfig.fetch();
        drain();
        assertFalse(lastParams().has("level"));
    }

    @Test
    public void analyticsLoginChangesTheAccountAndRefetches() throws Exception {
        TDAnalytics.init(app, appId, server.getUrl());
        init();
        // With TDAnalytics started for the same appId, fetches carry its distinct id.
        assertEquals(TDAnalytics.getDistinctId(), lastParams().get("#distinct_id").getAsString());
        TDAnalytics.login("player-1");
        // The login alone causes the second request; no fetch is called here.
        waitFor(() -> server.requests.size() == 2);
        String firstUser = lastParams().get("#client_user_id").getAsString();
        assertEquals("player-1", lastParams().get("#account_id").getAsString());

        // The second account's fetch fails, so only the dropped cache can explain empty values.
        serve(DATA.replace("'default'", "'other'"));
        TDAnalytics.login("player-2");
        waitFor(() -> server.requests.size() == 3);
        assertEquals("player-2", lastParams().get("#account_id").getAsString());
        String secondUser = lastParams().get("#client_user_id").getAsString();
        // Each account gets its own client user id.
        assertFalse(firstUser.equals(secondUser));
        assertTrue(events.contains("account " + appId + " default " + secondUser));
        // configValue gives an empty string when neither data nor default holds the key.
        assertEquals("", TDRemoteConfig.getData().get("text").configValue());
    }

    @Test
    public void networkBackForegroundAndBackgroundFetch() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, init sends nothing: the next assertion expects zero requests.
        shadowOf(cm).setActiveNetworkInfo(null);
        init();
        assertEquals(0, server.requests.size());

        // Restoring a connected network and firing each registered callback's onAvailable is what
        // triggers the first fetch.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        waitFor(() -> server.requests.size() == 1);
        assertEquals("server", TDRemoteConfig.getData().get("text").stringValue());

        // Bringing an activity to the foreground causes one more fetch, and stopping it causes
        // another. The counts 2 and 3 track those two steps.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> server.requests.size() == 2);
        activity.stop();
        waitFor(() -> server.requests.size() == 3);
    }

    @Test
    public void systemSwitchStopsTheClientByVersion() throws Exception {
        // The preferences must be ready before save, so the cached value exists when init reads
        // it.
        ConfigPreferences.getInstance().init(app);
        // What an earlier run cached; the server's switch of the same type replaces it.
        ConfigPreferences.getInstance().save("td_system_config_partial", "{\"strategy_client\":{\"disabled\":true}}");
        // The two appIds get different switches from the server, so each app's state can be
        // checked on its own.
        TDRemoteConfig.init(app, "stopped", server.getUrl());
        TDRemoteConfig.init(app, "partial", server.getUrl());
        final SystemConfigManager switches = SystemConfigManager.getInstance();
        // The cached "disabled" switch for "partial" is replaced by the server's version list.
        // That is why version 2.0 stops while 1.1.2 does not.
        waitFor(() -> switches.isRCCStop("stopped") && switches.isStrategyStop("partial", "2.0")
                && !switches.isStrategyStop("partial", "1.1.2"));
        int sent = server.requests.size();

        TDRemoteConfig.fetch("stopped", "");
        drain();
        // A stopped app sends no request on fetch and serves no data.
        assertEquals(sent, server.requests.size());
        assertEquals("", TDRemoteConfig.getData("stopped", "").get("text").configValue());
        // The rcc switch for "stopped" also stops its strategy client at any version checked here.
        assertTrue(switches.isStrategyStop("stopped", "1.0"));
        assertFalse(switches.isRCCStop("partial"));
        assertFalse(switches.isStrategyStop("partial", "1.1.2"));
    }

    @Test
    public void enableLogSwitchesTheSdkLogAndVersionIsFixed() throws Exception {
        assertEquals("1.1.2", TDRemoteConfig.getSDKVersion());
        ShadowLog.clear();
        init();
        // Logging is off by default: init alone writes nothing under the SDK tag.
        assertTrue(ShadowLog.getLogsForTag("TDRemoteConfigSDK").isEmpty());
        TDRemoteConfig.enableLog(true);
        TDRemoteConfig.fetch();
        drain();
        assertFalse(ShadowLog.getLogsForTag("TDRemoteConfigSDK").isEmpty());
    }
}
