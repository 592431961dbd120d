package com.cocos.game.javascript.analysis;

import com.applovin.mediation.MaxAd;

/**
 * Reports each paid ad impression (revenue in USD, from MAX) to ThinkingData as an "ad_revenue"
 * event.
 */
public class AnalysisManager {
    private static AnalysisManager instance;

    public static synchronized AnalysisManager getInstance() {
        if (instance == null) {
            instance = new AnalysisManager();
        }
        return instance;
    }

    public void trackMaxAdRevenue(MaxAd ad, double revenue) {
        ThinkingDataManager.track("ad_revenue", "revenue", revenue, "currency", "USD", "network", ad.getNetworkName(),
                "ad_unit_id", ad.getAdUnitId(), "placement", ad.getPlacement());
    }
}
