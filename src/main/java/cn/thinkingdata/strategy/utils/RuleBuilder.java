package cn.thinkingdata.strategy.utils;

import android.text.TextUtils;

import cn.thinkingdata.core.utils.TimeUtil;
import cn.thinkingdata.strategy.core.period.PeriodSpec;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.filters.factory.RuleFactory;
import cn.thinkingdata.strategy.rules.support.composite.ActivationRuleGroup;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds rules and facts from the strategy JSON, and reads the values the rules compare.
 */
public final class RuleBuilder {

    /** Reads "HH:mm" into the spec's start hour and minute; empty text leaves midnight. */
    public static void applyDayStart(String dayStartTime, PeriodSpec spec) {
        if (TextUtils.isEmpty(dayStartTime)) {
            return;
        }
        String[] parts = dayStartTime.split(":");
        spec.startHour = Integer.parseInt(parts[0].trim());
        spec.startMinute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
    }

    /**
     * One rule per filter, all of which must hold for relation 0 (AND), any one for relation 1
     * (OR). Null when there are no filters. A filter with an unknown code stays as a null entry,
     * which an AND group never passes and an OR group skips.
     */
    public static CompositeRule buildFilterRule(int relation, JSONArray filts, double timeZoneOffset) {
        if (filts == null || filts.length() == 0) {
            return null;
        }
        CompositeRule group = relation == 1 ? new ActivationRuleGroup() : new UnitRuleGroup();
        for (int i = 0; i < filts.length(); i++) {
            Object rule = RuleFactory.createFilterRule(filts.optJSONObject(i), timeZoneOffset);
            if (rule == null) {
                group.rules.add(null);
            } else {
                group.addRule(rule);
            }
        }
        return group;
    }

    /**
     * One fact per key. JSON nulls are left out, and numbers become BigDecimal so that decimal
     * columns compare; the other column types read numbers through their text.
     */
    public static Facts buildFacts(JSONObject json) {
        Facts facts = new Facts();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Number) {
                value = new BigDecimal(value.toString());
            }
            if (value != null && value != JSONObject.NULL) {
                facts.put(key, value);
            }
        }
        return facts;
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss[.SSS]" text (or a Date) as epoch milliseconds, the text read in the
     * zone offset given in hours, or the device's zone when it is null. Unparseable text gives 0;
     * a null value throws.
     */
    public static long parseTimestamp(Object value, Object zoneOffset) {
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        }
        double offset = zoneOffset != null ? Double.parseDouble(zoneOffset.toString())
                : TimeZone.getDefault().getOffset(Clock.currentTimeMillis()) / 3600000.0;
        return TimeUtil.getFormatDate(value.toString(), "yyyy-MM-dd HH:mm:ss", offset).getTime();
    }

    /** The elements of a JSONArray or collection value as text. */
    public static ArrayList<String> toArrayList(Object value) {
        ArrayList<String> list = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                list.add(String.valueOf(array.opt(i)));
            }
        } else if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                list.add(String.valueOf(o));
            }
        }
        return list;
    }

    /**
     * A template column "source:key[:default]" resolves to the event's fact named key; null when
     * there is none.
     */
    public static Object resolveColumn(Facts facts, String[] parts) {
        if (parts == null || parts.length < 2) {
            return null;
        }
        return facts.get(parts[1]);
    }
}
