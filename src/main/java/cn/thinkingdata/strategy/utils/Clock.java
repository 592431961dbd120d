package cn.thinkingdata.strategy.utils;

import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Time for the strategy module, and each app's time zone as its tracked events carry it.
 */
public final class Clock {
    /** Zone offsets in hours, by appId, from the "#zone_offset" of the app's last event. */
    public static final Map<String, Double> zoneOffsets = new ConcurrentHashMap<>();

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The app's time zone; the device's until the app has tracked an event. */
    public static TimeZone timeZoneOf(String appId) {
        Double offset = appId == null ? null : zoneOffsets.get(appId);
        return offset == null ? TimeZone.getDefault() : new SimpleTimeZone((int) Math.round(offset * 3600000), "GMT");
    }
}
