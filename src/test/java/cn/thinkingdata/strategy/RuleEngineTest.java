/*
 * Filter rules are built the way a trigger builds them, through RuleBuilder.buildFilterRule, and
 * checked against facts from RuleBuilder.buildFacts for a sample event. filter writes one filter
 * object. holds joins one or more filters and turns single quotes into double quotes. It builds
 * one composite rule whose relation is 0 for AND or 1 for OR, then returns whether it holds for
 * the event. The last test checks the proxy UnitRuleGroup wraps around an annotated plain object.
 */
package cn.thinkingdata.strategy;

import static cn.thinkingdata.strategy.StrategyTestSupport.deviceZone;
import static cn.thinkingdata.strategy.StrategyTestSupport.json;
import static cn.thinkingdata.strategy.StrategyTestSupport.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.FactParam;
import cn.thinkingdata.strategy.rules.annotation.Priority;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.api.Rule;
import cn.thinkingdata.strategy.rules.core.BasicRule;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;
import cn.thinkingdata.strategy.utils.RuleBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The filter rules by condition code, as a trigger builds them, and the rule proxy. */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {
    private static final long DAY = 24 * 3600 * 1000L;

    private static String filter(String code, String column, String type, String ftv) {
        // ftv is pasted in raw, so callers pass a JSON array literal such as "[3]" or "['a']".
        return "{'calcuSymbol':'" + code + "','columnName':'" + column + "','columnType':'" + type + "','ftv':" + ftv + "}";
    }

    /** Builds the filters into one group (relation 0 AND, 1 OR) and evaluates the event's facts. */
    private static boolean holds(int relation, String event, String... filters) throws Exception {
        // The quote swap runs on the joined text, so every filter may be written with single
        // quotes.
        CompositeRule rule = RuleBuilder.buildFilterRule(relation, new JSONArray("[" + String.join(",", filters).replace('\'', '"') + "]"), 8);
        return rule.evaluate(RuleBuilder.buildFacts(json(event)));
    }

    private static boolean holds(String code, String column, String type, String ftv, String event) throws Exception {
        // A single filter always goes in an AND group.
        return holds(0, event, filter(code, column, type, ftv));
    }

    @Test
    public void equality() throws Exception {
        // C00 holds when the value equals any listed one; C01 holds when it equals none.
        assertTrue(holds("C00", "name", "varchar", "['b','a']", "{'name':'a'}"));
        assertFalse(holds("C00", "name", "varchar", "['b','a']", "{'name':'c'}"));
        assertTrue(holds("C00", "level", "integer", "[3]", "{'level':3}"));
        // Decimals compare by value: 1.50 matches 1.5.
        assertTrue(holds("C00", "price", "decimal", "[1.50]", "{'price':1.5}"));
        assertTrue(holds("C01", "name", "varchar", "['a','b']", "{'name':'c'}"));
        assertFalse(holds("C01", "name", "varchar", "['a','b']", "{'name':'a'}"));
    }

    @Test
    public void comparisons() throws Exception {
        // C02 is strictly less: 2 < 3 holds, 3 < 3 does not. C020 also accepts equality.
        assertTrue(holds("C02", "level", "integer", "[3]", "{'level':2}"));
        assertFalse(holds("C02", "level", "integer", "[3]", "{'level':3}"));
        assertTrue(holds("C020", "level", "integer", "[3]", "{'level':3}"));
        assertTrue(holds("C03", "score", "double", "[2]", "{'score':2.5}"));
        // C030 is greater or equal: 5 >= 6 fails. C03 is strictly greater.
        assertFalse(holds("C030", "coins", "bigint", "[6]", "{'coins':5}"));
        // Timestamps are parsed as text together with the event's #zone_offset.
        String at = "{'at':'2024-01-01 10:00:00','#zone_offset':8}";
        assertTrue(holds("C020", "at", "timestamp", "['2024-01-01 10:00:00']", at));
        assertFalse(holds("C030", "at", "timestamp", "['2024-01-01 10:00:01']", at));
        // C06 is an inclusive range: 5 is in [5,10], 11 is not. Timestamps work the same way.
        assertTrue(holds("C06", "level", "integer", "[5,10]", "{'level':5}"));
        assertFalse(holds("C06", "level", "integer", "[5,10]", "{'level':11}"));
        assertTrue(holds("C06", "at", "timestamp", "['2024-01-01 09:00:00','2024-01-01 11:00:00']", at));
    }

    @Test
    public void nullChecks() throws Exception {
        // C04 needs the column present and non-null; C05 holds when it is absent.
        assertTrue(holds("C04", "level", "integer", "[]", "{'level':1}"));
        assertFalse(holds("C04", "level", "integer", "[]", "{}"));
        // An absent preset ("#") column matches every rule that goes through isCondition.
        assertTrue(holds("C04", "#vip", "varchar", "[]", "{}"));
        assertTrue(holds("C05", "level", "integer", "[]", "{'other':null}"));
        assertFalse(holds("C05", "level", "integer", "[]", "{'level':1}"));
    }

    @Test
    public void textAndBoolean() throws Exception {
        // C07 holds when the text contains any listed part ('wor' is in "hello world"); C08 holds
        // only when it contains none.
        assertTrue(holds("C07", "s", "varchar", "['x','wor']", "{'s':'hello world'}"));
        assertFalse(holds("C08", "s", "varchar", "['x','wor']", "{'s':'hello world'}"));
        // '^HEL' matches "hello", so the match ignores case; C12 is its negation.
        assertTrue(holds("C11", "s", "varchar", "['^HEL']", "{'s':'hello'}"));
        assertFalse(holds("C12", "s", "varchar", "['^HEL']", "{'s':'hello'}"));
        assertTrue(holds("C09", "vip", "boolean", "[]", "{'vip':true}"));
        // A boolean column also accepts the string 'false'.
        assertTrue(holds("C10", "vip", "boolean", "[]", "{'vip':'false'}"));
        // With a varchar column type, the string 'true' fails C09, so the declared type decides
        // how the value is read.
        assertFalse(holds("C09", "vip", "varchar", "[]", "{'vip':'true'}"));
    }

    @Test
    public void relativeTimes() throws Exception {
        String now = "{'t':'" + time(0) + "','#zone_offset':" + deviceZone() + "}";
        String daysAgo = "{'t':'" + time(-3 * DAY) + "','#zone_offset':" + deviceZone() + "}";
        // C13 counts whole days from today's midnight: [from,to], or [N] for up to N days back.
        assertTrue(holds("C13", "t", "timestamp", "[-1,0]", now));
        assertFalse(holds("C13", "t", "timestamp", "[-1,0]", daysAgo));
        assertTrue(holds("C13", "t", "timestamp", "[1]", daysAgo));
        // C14 is relative to the event's own #time.
        String event = "{'#time':'2024-03-13 12:00:00.000','t':'%s'}";
        String sameDay = String.format(event, "2024-03-13 01:00:00");
        // ftv [-2,0] with timeUnit hour, read against the event's #time of 12:00 on the 13th.
        String filter = "{'calcuSymbol':'C14','columnName':'t','columnType':'timestamp','timeRelative':'%s','timeUnit':'hour','ftv':[-2,0]}";
        // that_day accepts 01:00 on the same day but not 23:00 the day before.
        assertTrue(holds(0, sameDay, String.format(filter, "that_day")));
        assertFalse(holds(0, String.format(event, "2024-03-12 23:00:00"), String.format(filter, "that_day")));
        // that_week widens the span to the event's week: 23:00 on the 10th passes.
        assertTrue(holds(0, String.format(event, "2024-03-10 23:00:00"), String.format(filter, "that_week")));
        // range means 10:00 to 12:00 here: 01:00 fails, 10:30 passes.
        assertFalse(holds(0, sameDay, String.format(filter, "range")));
        assertTrue(holds(0, String.format(event, "2024-03-13 10:30:00"), String.format(filter, "range")));
    }

    @Test
    public void arrays() throws Exception {
        String tags = "{'tags':['a','b','c']}";
        // C15 holds when the array contains any listed value ('b'); C16 holds only when it
        // contains none.
        assertTrue(holds("C15", "tags", "array(varchar)", "['x','b']", tags));
        assertFalse(holds("C16", "tags", "array(varchar)", "['x','b']", tags));
        // C17 takes [position, code, value]: position 1 with C00 'a' and position 3 with 'c' match
        // the first and third elements; -2 with 'a' fails.
        assertTrue(holds("C17", "tags", "array(varchar)", "[1,'C00','a']", tags));
        assertFalse(holds("C17", "tags", "array(varchar)", "[-2,'C00','a']", tags));
        assertTrue(holds("C17", "tags", "array(varchar)", "[3,'C00','c']", tags));
        // C18 holds for an absent array and C19 for a non-empty one.
        assertTrue(holds("C18", "tags", "array(varchar)", "[]", "{}"));
        assertTrue(holds("C19", "tags", "array(varchar)", "[]", tags));
    }

    @Test
    public void arrayRows() throws Exception {
        String items = "{'items':[{'id':1,'n':2},{'id':2,'n':5}]}";
        // Each element of items is a row that the nested filts check; here the filter is n >
        // bound.
        String rows = "{'calcuSymbol':'%s','columnName':'items','columnType':'array_row','relation':0,'filts':[" + filter("C03", "n", "integer", "[%s]") + "]}";
        // Rows have n 2 and 5 against > 4. C22 holds because one row passes, while C23 and C24
        // fail. With a bound of 1 both rows pass and C24 holds.
        assertTrue(holds(0, items, String.format(rows, "C22", 4)));
        assertFalse(holds(0, items, String.format(rows, "C23", 4)));
        assertFalse(holds(0, items, String.format(rows, "C24", 4)));
        assertTrue(holds(0, items, String.format(rows, "C24", 1)));
    }

    @Test
    public void andOrGroups() throws Exception {
        String event = "{'level':3,'name':'b'}";
        String levelOk = filter("C030", "level", "integer", "[3]");
        String nameA = filter("C00", "name", "varchar", "['a']");
        String unknown = filter("C20", "name", "varchar", "['b']");
        // Level passes and name 'b' is not 'a': AND fails, OR holds.
        assertFalse(holds(0, event, levelOk, nameA));
        assertTrue(holds(1, event, levelOk, nameA));
        // An unknown code fails an AND group and is skipped by an OR group.
        assertFalse(holds(0, event, levelOk, unknown));
        assertTrue(holds(1, event, unknown, levelOk));
    }

    @RuleInfo(name = "probe", priority = 7)
    public static class ProbeRule {
        public final List<String> calls = new ArrayList<>();

        @Condition
        public boolean when(@FactParam("level") Object level, Facts facts) {
            return level != null && facts.get("name") != null;
        }

        @Priority
        public int priority() {
            return 3;
        }

        /**
         * Actions run by their order value, not by declaration: first runs before second.
         */
        @Action(order = 2)
        public void second(Facts facts) {
            calls.add("second");
        }

        @Action(order = 1)
        public void first() {
            calls.add("first");
        }
    }

    @Test
    public void proxyDispatch() throws Exception {
        ProbeRule probe = new ProbeRule();
        UnitRuleGroup group = new UnitRuleGroup();
        group.addRule(probe);
        // addRule stores a Rule proxy around the plain object, not the object itself.
        Rule proxy = group.rules.get(0);
        assertEquals("probe", proxy.getName());
        assertEquals(3, proxy.getPriority());
        // Priority 3 against a BasicRule with 4 gives -1.
        assertEquals(-1, proxy.compareTo(new BasicRule("a", "", 4)));
        // Without a level fact the condition is false.
        assertFalse(proxy.evaluate(RuleBuilder.buildFacts(json("{'name':'a'}"))));
        Facts facts = RuleBuilder.buildFacts(json("{'name':'a','level':1}"));
        assertTrue(group.evaluate(facts));
        group.execute(facts);
        assertEquals(Arrays.asList("first", "second"), probe.calls);
    }
}
