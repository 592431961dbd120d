package com.cocos.game.javascript.analysis;

import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the game's ad, purchase, login and error events to ThinkingData. Each call is one event,
 * named after the caller's event or step, with the values passed as its properties.
 */
public class ThinkingDataManager {
    private static final String TAG = "ThinkingDataManager";
    private static ThinkingDataManager instance;

    public static synchronized ThinkingDataManager getInstance() {
        if (instance == null) {
            instance = new ThinkingDataManager();
        }
        return instance;
    }

    /** An ad shown or closed: where it was shown, its type label and, on close, its duration in seconds. */
    public void trackAd(String event, String scenario, String scenarioSource, String adType, long duration) {
        track(event, "scenario", scenario, "scenario_source", scenarioSource, "ad_type", adType, "duration", duration);
    }

    /** One step of a purchase, the step naming the event. */
    public void trackPurchaseProcess(String productId, String orderId, String step) {
        track(step, "product_id", productId, "order_id", orderId);
    }

    /** A purchase delivered; productType is "subs" or "inapp". */
    public void trackPurchase(String orderId, String trackData, String productType) {
        track("purchase", "order_id", orderId, "track_data", trackData, "product_type", productType);
    }

    /** One step of a login, the step naming the event. */
    public void trackLogin(String step) {
        track(step);
    }

    /** An exception caught at the given place. */
    public void trackException(String place, Exception e) {
        track("exception", "place", place, "message", String.valueOf(e.getMessage()));
    }

    /** Tracks the event with the properties given as name, value pairs; null values are left out. */
    static void track(String eventName, Object... properties) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < properties.length; i += 2) {
                json.put((String) properties[i], properties[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName, e);
        }
        TDAnalytics.track(eventName, json);
    }
}
