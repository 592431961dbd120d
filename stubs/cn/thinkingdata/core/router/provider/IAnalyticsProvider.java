package cn.thinkingdata.core.router.provider;

import java.util.Map;

/**
 * Stand-in for the analytics library's provider interface (the library can't be had): what the
 * analytics SDK answers to the modules that sit on it.
 */
public interface IAnalyticsProvider {
    String getLoginId(String appId);

    String getDistinctId(String appId);

    /**
     * Holds "#zone_offset" (hours) and "#install_time".
     */
    Map<String, Object> getAnalyticsProperties(String appId);
}
