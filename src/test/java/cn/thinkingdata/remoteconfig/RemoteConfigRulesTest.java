/*
 * Checks remote config rules end to end: strict conversion with fallback lookups, the per-minute
 * fetch limit and its retry, activation and expiry, signature checks, debug mode turning normal,
 * and refetching on login. Each test runs on the base class's fresh appId and local server.
 */
package cn.thinkingdata.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.remoteconfig.core.TDObject;
import cn.thinkingdata.remoteconfig.server.RemoteConfigServer;
import cn.thinkingdata.remoteconfig.task.ConfigTask;
import cn.thinkingdata.remoteconfig.task.ConfigUpdateCoordinator;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The rules the jobs rest on: lookups, throttling, activation and expiry, signatures, debug mode,
 * account changes.
 */
public class RemoteConfigRulesTest extends RemoteConfigTestBase {

    @Test
    public void lookupsFallBackOnTheSamePathAndConvertStrictly() throws Exception {
        // The first object is read first; the second supplies paths the first lacks, such as
        // a.c.d, which gives 5.
        Pair<JSONObject, JSONObject> values = new Pair<>(
                new JSONObject("{'a':{'b':[1]},'n':'12','d':'1.5','t':'TRUE','arr':'[1,2]'}"),
                new JSONObject("{'a':{'b':[9,8],'c':{'d':5}}}"));
        // The first a.b has no index 1, and whichever number is found there, stringValue gives
        // null rather than converting it.
        assertNull(new TDObject(values).get("a").get("b").get(1).stringValue());
        assertEquals(Long.valueOf(5), new TDObject(values).get("a").get("c").get("d").longValue());
        assertEquals(Long.valueOf(12), new TDObject(values).get("n").longValue());
        // Conversion is strict: "12" reads as a long, but "1.5" does not, though it reads as a
        // double.
        assertNull(new TDObject(values).get("d").longValue());
        assertEquals(Double.valueOf(1.5), new TDObject(values).get("d").doubleValue());
        assertEquals(Boolean.TRUE, new TDObject(values).get("t").booleanValue());
        assertEquals(2, new TDObject(values).get("arr").arrayValue().length());
    }

    @Test
    public void theFourthAttemptInAMinuteIsRefusedAndRetriedLater() throws Exception {
        // Init's fetch plus three more make four attempts, all kept within one wall-clock minute.
        awaitFreshMinute();
        init();
        TDRemoteConfig.fetch();
        TDRemoteConfig.fetch();
        TDRemoteConfig.fetch();
        drain();
        // Only three reached the server, so the fourth was refused.
        assertEquals(3, server.requests.size());
        template("").lastFetchMinute--; // the retry comes a minute later
        assertEquals("/v1/remote-config/get", passDelays(61));
    }

    @Test
    public void activationStrategyAndExpiryDecideWhatGetDataShows() throws Exception {
        init();
        initTemplate("later");
        // The 'later' template's fetched values are stored but not yet active, so its text is
        // still empty.
        assertEquals("", TDRemoteConfig.getData(appId, "later").get("text").configValue());

        // expireTime is in seconds, so one second ago makes the default template expired.
        template("").expireTime = System.currentTimeMillis() / 1000 - 1;
        assertEquals("", TDRemoteConfig.getData().get("text").configValue());
        assertEquals("", TDRemoteConfig.getData().get("text").configValue());
        // Two reads after expiry raise the expired callback only once.
        assertEquals(1, events.stream().filter(("expired " + appId + " default")::equals).count());
    }

    @Test
    public void aResponseWithABadSignatureIsRejected() throws Exception {
        server.stop();
        // Signing with another salt makes the SDK reject the response, so values stay empty and a
        // retry follows within 61 seconds.
        server = new RemoteConfigServer(0, data.getPath(), "another salt");
        TDRemoteConfig.init(app, appId, server.getUrl());
        drain();
        assertEquals(1, server.requests.size());
        assertEquals("", TDRemoteConfig.getData().get("text").configValue());
        assertEquals("/v1/remote-config/get", passDelays(61));
    }

    @Test
    public void debugModeTurnsNormalWhenTheServerRefusesIt() throws Exception {
        TDRemoteConfigSettings settings = new TDRemoteConfigSettings();
        settings.appId = appId;
        settings.serverUrl = server.getUrl();
        settings.templateCode = "later";
        settings.mode = TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG;
        TDRemoteConfig.init(app, settings);
        drain();
        ConfigUpdateCoordinator coordinator = ConfigUpdateCoordinator.getInstance();
        // In DATA only 'default' has 'debug':true, so the 'later' task leaves the debug set for
        // the normal set.
        assertFalse(coordinator.debugTasks.contains(new ConfigTask(appId, "later")));
        assertTrue(coordinator.normalTasks.contains(new ConfigTask(appId, "later")));
        assertEquals("/v1/remote-config/get", passDelays(31));
    }

    @Test
    public void anAccountChangeGoesOnPastAThrottledTemplate() throws Exception {
        awaitFreshMinute();
        TDAnalytics.init(app, appId, server.getUrl());
        init();
        initTemplate("later");
        // Whichever template the store yields first gets a fetch count of 10.
        String first = template("").configStoreRef.templates.keySet().iterator().next();
        template(first).fetchCount = 10;

        TDAnalytics.login("player");
        // The login still brings a third request despite that count, and its params carry the new
        // account id.
        waitFor(() -> server.requests.size() == 3);
        assertTrue(events.contains("account " + appId + " " + first + " " + template(first).configStoreRef.clientUserId));
        assertEquals("player", lastParams().get("#account_id").getAsString());
    }

    private void initTemplate(String code) throws Exception {
        TDRemoteConfigSettings settings = new TDRemoteConfigSettings();
        settings.appId = appId;
        settings.serverUrl = server.getUrl();
        settings.templateCode = code;
        TDRemoteConfig.init(app, settings);
        drain();
    }

    private static void awaitFreshMinute() throws InterruptedException {
        // Waits out the last ten seconds of a wall-clock minute so a test's fetches fall in one
        // minute.
        while (System.currentTimeMillis() % 60000 > 50000) {
            Thread.sleep(100);
        }
    }
}
