package com.cocos.game.javascript.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.javascript.EventIdMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Revenue tiers for Adjust. Ad revenue (USD per paid impression) and purchase revenue (USD list
 * price) are summed over the app's lifetime and over the first three days after its first open.
 * Each tier of EventIdMap's four maps is sent once, as its Adjust event, when its total first
 * reaches it. Totals, the tiers sent and the first-open time are kept in SharedPreferences
 * "revenue_tracker"; the lifetime purchase total is the float "paymentAmount" of "iap_purchase",
 * which IapManager.GetTotalPaymentAmount reads.
 */
public class RevenueTracker {
    private static final String TAG = "RevenueTracker";
    private static final long THREE_DAYS_MS = 3L * 24 * 60 * 60 * 1000;
    private static RevenueTracker instance;
    private Context context;

    public static synchronized RevenueTracker getInstance() {
        if (instance == null) {
            instance = new RevenueTracker();
        }
        return instance;
    }

    /** Keeps the app context and, on the app's first open, the time of it. */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences sp = prefs();
        if (!sp.contains("firstOpenTime")) {
            sp.edit().putLong("firstOpenTime", System.currentTimeMillis()).apply();
        }
    }

    public synchronized void trackRevenue(double revenue, boolean isAd) {
        SharedPreferences sp = prefs();
        SharedPreferences purchases = context.getSharedPreferences("iap_purchase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> sent = new HashSet<>(sp.getStringSet("sentTiers", new HashSet<>()));

        double total = revenue + (isAd ? getDouble(sp, "adTotal") : purchases.getFloat("paymentAmount", 0f));
        if (isAd) {
            editor.putLong("adTotal", Double.doubleToLongBits(total));
        } else {
            purchases.edit().putFloat("paymentAmount", (float) total).apply();
        }
        sendNewTiers(isAd ? EventIdMap.adRevenueMap : EventIdMap.revenueMap, total, sent);

        if (System.currentTimeMillis() - sp.getLong("firstOpenTime", 0) < THREE_DAYS_MS) {
            String key = isAd ? "adTotalThreeDays" : "purchaseTotalThreeDays";
            double threeDays = getDouble(sp, key) + revenue;
            editor.putLong(key, Double.doubleToLongBits(threeDays));
            sendNewTiers(isAd ? EventIdMap.adRevenueMapByThreeDays : EventIdMap.revenueMapByThreeDays, threeDays, sent);
        }
        editor.putStringSet("sentTiers", sent).apply();
    }

    /** Sends each tier that the total reaches and that was not sent before. */
    private void sendNewTiers(Map<Double, String> tiers, double total, Set<String> sent) {
        for (Map.Entry<Double, String> tier : tiers.entrySet()) {
            if (total >= tier.getKey() && sent.add(tier.getValue())) {
                Log.d(TAG, "revenue tier " + tier.getValue() + " reached: " + total);
                Adjust.trackEvent(new AdjustEvent(EventIdMap.eventIdMap.get(tier.getValue())));
            }
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("revenue_tracker", Context.MODE_PRIVATE);
    }

    private static double getDouble(SharedPreferences sp, String key) {
        return Double.longBitsToDouble(sp.getLong(key, 0L));
    }
}
