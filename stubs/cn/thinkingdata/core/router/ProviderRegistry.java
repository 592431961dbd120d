package cn.thinkingdata.core.router;

import cn.thinkingdata.core.router.provider.IAnalyticsProvider;

/**
 * Stand-in for the analytics library's router (the library can't be had): the analytics SDK
 * registers its provider here when it starts, and the modules look it up; null until then.
 */
public class ProviderRegistry {
    private static volatile IAnalyticsProvider analyticsProvider;

    public static void registerAnalyticsProvider(IAnalyticsProvider provider) {
        analyticsProvider = provider;
    }

    public static IAnalyticsProvider getAnalyticsProvider() {
        return analyticsProvider;
    }
}
