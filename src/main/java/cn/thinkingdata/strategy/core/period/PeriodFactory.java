/*
 * Turns a period JSON object into a Period. The start and end texts, a fixed date pattern and the
 * time zone offset go into a config, and periodTimeSymbol picks the subclass and which spec fields
 * are filled. Every spec starts with a count of 1. An unknown symbol, or an exception such as from
 * a null JSON object, gives null. parseUnit separately maps unit names to the numeric unit codes
 * the spec uses.
 */
package cn.thinkingdata.strategy.core.period;

import org.json.JSONObject;

import cn.thinkingdata.strategy.utils.RuleBuilder;

/**
 * Builds a {@link Period} from the period JSON, chosen by periodTimeSymbol.
 * Returns null for an unknown symbol or on a parse error.
 */
public final class PeriodFactory {

    public static Period create(JSONObject timeJson, double timezoneOffset) {
        try {
            String periodStart = timeJson.optString("periodStart");
            String periodEnd = timeJson.optString("periodEnd");
            PeriodConfig config = new PeriodConfig();
            config.startText = periodStart;
            config.endText = periodEnd;
            config.timeZoneOffset = timezoneOffset;
            config.pattern = "yyyy-MM-dd HH:mm:ss";
            // optString yields an empty string for a missing symbol, which falls to the default
            // branch instead of failing the switch.
            String sym = timeJson.optString("periodTimeSymbol");
            PeriodSpec spec = new PeriodSpec();
            spec.count = 1;
            switch (sym) {
                case "TS01":  // Daily
                    spec.unit = 1;
                    RuleBuilder.applyDayStart(timeJson.optString("dayStartTime"), spec);
                    return new PeriodBase(config, spec);
                case "TS02":
                    return new CurrentDayPeriod(config);
                case "TS03":  // Weekly
                    spec.unit = 2;
                    spec.startDay = timeJson.optInt("startDay");
                    RuleBuilder.applyDayStart(timeJson.optString("dayStartTime"), spec);
                    return new WeekPeriod(config, spec);
                case "TS04":  // Monthly
                    // No dayStartTime is read here because the MonthPeriod constructor resets the
                    // start hour and minute to zero.
                    spec.unit = 3;
                    spec.startDay = timeJson.optInt("startDay");
                    return new MonthPeriod(config, spec);
                case "TS05":
                    return new CustomRangePeriod(config);
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Maps a unit name to the spec unit code: 1 day, 2 week, 3 month, 4 hour, 5 minute. */
    public static int parseUnit(String unitName) {
        // Only all-caps or all-lowercase names match, so "Day" returns 0, the code for no known
        // unit.
        switch (unitName) {
            case "DAY":
            case "day":    return 1;
            case "WEEK":
            case "week":   return 2;
            case "MONTH":
            case "month":  return 3;
            case "HOUR":
            case "hour":   return 4;
            case "MINUTE":
            case "minute": return 5;
            default:       return 0;
        }
    }
}
