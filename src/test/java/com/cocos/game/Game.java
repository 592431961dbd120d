package com.cocos.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.cocos.lib.CocosHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Shared test setup: starts the app as Android does and reads what reaches the script and the stand-ins. */
public final class Game {
    private Game() {
    }

    /** Starts SDKApplication (from the manifest) and AppActivity with the stand-ins' default answers. */
    public static ActivityController<AppActivity> start(Intent launch) {
        BillingClient.answers = new BillingClient.Answers() {
        };
        System.clearProperty("applovin.loadFail");
        System.clearProperty("applovin.revenue");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        settle();
        return controller;
    }

    /** Runs the main looper and the game thread until the script is evaluated (5 s at most). */
    public static void awaitScript(String script) {
        long end = System.currentTimeMillis() + 5000;
        while (!scripts().contains(script)) {
            assertTrue("no " + script + " in " + scripts(), System.currentTimeMillis() < end);
            step();
        }
    }

    /** Runs what the main looper and the game thread have queued, a few rounds deep. */
    public static void settle() {
        for (int i = 0; i < 4; i++) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        CocosHelper.runOnGameThread(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static List<String> scripts() {
        return logs("CocosJS");
    }

    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The properties of each analytics event of that name, in order. */
    public static List<JSONObject> events(String name) {
        List<JSONObject> events = new ArrayList<>();
        for (String line : logs("TDAnalytics")) {
            if (line.startsWith("track " + name + " {")) {
                try {
                    events.add(new JSONObject(line.substring(line.indexOf('{'))));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return events;
    }
}
