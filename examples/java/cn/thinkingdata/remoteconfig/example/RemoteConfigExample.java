/*
 * Runs TDRemoteConfig through its fetch cycle in a Robolectric test and prints getData() at each
 * stage. The device starts offline, so the first print shows the local defaults. Each later step
 * waits on a semaphore that the fetch listener releases, so the test goes on only after a fetch
 * success and fails after 30 s without one. The steps are: restore the network through the
 * shadow's callbacks, fetch again with custom params, then log in through analytics and wait for a
 * fetch for that account.
 */
package cn.thinkingdata.remoteconfig.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.remoteconfig.core.TDObject;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteConfigObservable;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteStatusObserver;
import cn.thinkingdata.remoteconfig.server.RemoteConfigServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The README's remote-config example: an app, under Robolectric, driving TDRemoteConfig against
 * the server stand-in. It starts the stand-in on a free loopback port, or uses the one at the
 * rc.url setting. The device starts offline, so the defaults show before the first fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigExample {
    /**
     * Holds one permit per fetch success and starts at zero, so awaitFetch blocks until a success
     * arrives; any extra success leaves a permit that lets the next wait return at once.
     */
    private final Semaphore fetched = new Semaphore(0);

    @Test
    public void run() throws Exception {
        // When rc.url is set, server stays null, so nothing is started here and nothing is stopped
        // at the end.
        String url = System.getProperty("rc.url");
        RemoteConfigServer server = null;
        if (url == null) {
            // Port 0 lets the system choose a free port, which is why the url is read back through
            // getUrl.
            server = new RemoteConfigServer(0, System.getProperty("rc.data", RemoteConfigServer.DEFAULT_DATA),
                    RemoteConfigServer.DEFAULT_SALT);
            url = server.getUrl();
        }
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the init's fetch cannot run yet
        // and print shows only the defaults.
        shadowOf(network).setActiveNetworkInfo(null);

        TDAnalytics.init(app, "demo-app", url);
        TDRemoteConfig.init(app, "demo-app", url);
        // The nested shop object lets print test a two-level get; level_goals is left out of the
        // defaults.
        TDRemoteConfig.setDefaultValues(new JSONObject("{\"welcome_text\":\"Welcome (local default)\","
                + "\"max_level\":10,\"reward_ratio\":1.0,\"show_ads\":true,\"shop\":{\"discount\":0}}"));
        print("defaults, before any fetch");

        // Registered before the network comes back, so the fetch the init is holding still reaches
        // this listener.
        TDRemoteConfig.addConfigFetchListener(new TDRemoteConfig.OnConfigFetchListener() {
            @Override
            public void onFetchSuccess(JSONObject result) {
                System.out.println("[example] fetch listener: " + result);
                fetched.release();
            }
        });
        // Only logs account changes and applied configs; expiry is ignored.
        TDRemoteConfigObservable.getInstance().addObserver(new TDRemoteStatusObserver() {
            @Override
            public void onChangeAccountSuccess(String appId, String templateCode, String clientUserId) {
                System.out.println("[example] account changed: " + appId + "/" + templateCode + " client user " + clientUserId);
            }

            @Override
            public void onConfigApplySuccess(String appId, String templateCode, String clientUserId) {
                System.out.println("[example] config applied: " + appId + "/" + templateCode);
            }

            @Override
            public void onConfigExpired(String appId, String templateCode, String clientUserId) {
            }
        });

        System.out.println("[example] network back: the init's fetch runs");
        // Setting the active network does not notify anyone by itself; the loop below calls
        // onAvailable on each registered callback, as Android does when a network connects.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // Waits for the init's pending fetch.
        awaitFetch();
        print("after the fetch");

        System.out.println("[example] custom fetch params {\"player_level\":12}, then fetch()");
        // The params are set before fetch(), so this fetch carries player_level 12.
        TDRemoteConfig.setCustomFetchParams(new JSONObject("{\"player_level\":12}"));
        TDRemoteConfig.fetch();
        awaitFetch();

        System.out.println("[example] analytics login player-42");
        // The login changes the account, and the test waits for one more fetch before printing the
        // data for that account.
        TDAnalytics.login("player-42");
        awaitFetch();
        print("after the account change");
        // Stops the server only if this test started it.
        if (server != null) {
            server.stop();
        }
    }

    private void awaitFetch() throws InterruptedException {
        // Throws AssertionError so that JUnit reports a timeout as a test failure.
        if (!fetched.tryAcquire(30, TimeUnit.SECONDS)) {
            throw new AssertionError("no fetch reached the listener");
        }
    }

    private static void print(String when) {
        System.out.println("[example] getData() " + when + ":");
        // getData() is read again for each key, so each line shows the data current at that
        // moment.
        System.out.println("[example]   welcome_text = " + TDRemoteConfig.getData().get("welcome_text").stringValue());
        System.out.println("[example]   max_level = " + TDRemoteConfig.getData().get("max_level").longValue());
        System.out.println("[example]   reward_ratio = " + TDRemoteConfig.getData().get("reward_ratio").doubleValue());
        System.out.println("[example]   show_ads = " + TDRemoteConfig.getData().get("show_ads").booleanValue());
        TDObject discount = TDRemoteConfig.getData().get("shop").get("discount");
        System.out.println("[example]   shop.discount = " + discount.longValue());
        // level_goals has no default value.
        System.out.println("[example]   level_goals = " + TDRemoteConfig.getData().get("level_goals").arrayValue());
    }
}
