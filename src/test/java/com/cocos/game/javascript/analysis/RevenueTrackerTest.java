/*
 * Drives RevenueTracker.trackRevenue directly after Game.start and checks which revenue tiers
 * reach Adjust and the total IapManager reports. Sent tiers are recovered by turning Adjust
 * trackEvent lines back into names through EventIdMap.
 */
package com.cocos.game.javascript.analysis;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cocos.game.Game;
import com.cocos.game.javascript.EventIdMap;
import com.cocos.game.javascript.SDKApplication;
import com.cocos.game.javascript.iap.IapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Revenue tiers, sent once each, the three-day window, and the kept purchase total. */
@RunWith(RobolectricTestRunner.class)
public class RevenueTrackerTest {

    /** The revenue tiers sent to Adjust so far, by name. */
    private static List<String> tiersSent() {
        // Names come out in log order; each line is checked against every token in the map.
        List<String> names = new ArrayList<>();
        for (String line : Game.logs("Adjust")) {
            EventIdMap.eventIdMap.forEach((name, token) -> {
                if (line.equals("trackEvent " + token)) {
                    names.add(name);
                }
            });
        }
        return names;
    }

    @Test
    public void eachTierIsSentOnceWhenItsTotalReachesIt() {
        Game.start(null);
        RevenueTracker.getInstance().trackRevenue(0.04, true);
        RevenueTracker.getInstance().trackRevenue(0.01, true);
        RevenueTracker.getInstance().trackRevenue(0.01, true);
        // Three calls totalling 0.06 send three tiers, each once; the last call resends nothing.
        assertEquals(List.of("ad_r_003", "ad_r_005", "ad_rd3_0045"), tiersSent());
    }

    @Test
    public void threeDayTiersStopAfterTheFirstThreeDays() {
        Game.start(null);
        // Dates the first open four days back, written before any revenue is tracked.
        SDKApplication.getInstance().getSharedPreferences("revenue_tracker", Context.MODE_PRIVATE).edit()
                .putLong("firstOpenTime", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).apply();
        RevenueTracker.getInstance().trackRevenue(0.99, false);
        // The expected list is exactly the first 13 values of EventIdMap.revenueMap, in its
        // iteration order.
        assertEquals(EventIdMap.revenueMap.values().stream().limit(13).collect(Collectors.toList()), tiersSent());
    }

    @Test
    public void purchaseTotalIsKeptAcrossRestartsForGetTotalPaymentAmount() {
        ActivityController<?> first = Game.start(null);
        RevenueTracker.getInstance().trackRevenue(1.99, false);
        assertEquals("1.99", IapManager.GetTotalPaymentAmount());
        int sentBefore = tiersSent().size();
        // Tears the first activity down, so the second start must find the total kept from before.
        first.pause().stop().destroy();

        Game.start(null);
        assertEquals("1.99", IapManager.GetTotalPaymentAmount());
        RevenueTracker.getInstance().trackRevenue(0.99, false);
        // 1.99 + 0.99 = 2.98.
        assertEquals("2.98", IapManager.GetTotalPaymentAmount());
        // Only tiers sent after the restart are compared.
        assertEquals(List.of("r_2", "rd3_21", "rd3_24"), tiersSent().subList(sentBefore, tiersSent().size()));
    }
}
