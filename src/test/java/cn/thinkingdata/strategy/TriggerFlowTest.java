/*
 * Runs strategy triggers end to end: each test installs one config through strategy, tracks events
 * and checks the results collected in RESULTS. The first test counts a quota of matching events
 * within the period; the second shows a blacklisted event stopping a trigger.
 */
package cn.thinkingdata.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import cn.thinkingdata.strategy.core.result.TDStrategyResult;
import cn.thinkingdata.strategy.storage.db.EventStorage;
import cn.thinkingdata.strategy.storage.db.TriggerRecord;

import org.json.JSONObject;
import org.junit.Test;

/** Events tracked through TDAnalytics, through the served td_strategy config's triggers, to the listener. */
public class TriggerFlowTest extends StrategyTestSupport {
    /**
     * One day, 86,400,000 ms.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Task, strategy, project and experiment-group ids are fixed here, so the assertions expect
     * t1, Retry offer, p1 and g1.
     */
    private void strategy(String trigger, String template) throws Exception {
        initStrategy("{'taskId':'t1','taskName':'retry','strategyName':'Retry offer','projectId':'p1',"
                + "'expGroupId':'g1','timeZone':" + deviceZone() + ",'triggers':[" + trigger + "],'template':" + template + "}");
    }

    @Test
    public void thirdMatchingEventOfTheDayDeliversTheResult() throws Exception {
        strategy("{'triggerId':1,'periodTimeSymbol':'TS01','periodStart':'" + time(-3 * DAY) + "','events':[{'eventName':'level_fail',"
                        + "'relation':0,'filts':[{'calcuSymbol':'C030','columnName':'level','columnType':'integer','ftv':[3]}],"
                        + "'taPropQuota':{'analysis':'A200','calcuSymbol':'C00','ftv':[3]}}]}",
                "{'groupContentList':[{'content':{'title':'Level $(event:level) again?','gift':'$[x:level_fail:gift:g0]',"
                        + "'other':'$[x:purchase:amount]','who':'$(event:nick)Player'}}],'channelUserParamsList':[{'key':'level','value':null,"
                        + "'defaultValue':'0','columnName':'event:level'},{'key':'channel','value':'push'}]}");
        // Records of an earlier day are outside the period.
        TriggerRecord old = new TriggerRecord();
        old.appId = appId;
        old.taskId = "t1";
        old.triggerId = 1;
        old.eventName = "level_fail";
        old.time = System.currentTimeMillis() - DAY;
        // This makes two level_fail records dated yesterday; had they counted, the level-3 event
        // below would already meet the quota of three.
        EventStorage.getInstance().save(old);
        EventStorage.getInstance().save(old);

        track("level_fail", "{'level':2}");
        track("level_fail", "{'level':3}");
        track("level_win", "{'level':3}");
        track("level_fail", "{'level':3}");
        // Only the two level-3 failures have matched so far; level 2 and level_win do not count.
        assertEquals(0, RESULTS.size());
        track("level_fail", "{'level':5}");
        track("level_fail", "{'level':4}");

        // The level-5 failure is the third match and yields the one result; the level-4 failure
        // adds none.
        assertEquals(1, RESULTS.size());
        TDStrategyResult result = RESULTS.get(0);
        assertEquals("t1", result.taskId);
        assertEquals("Retry offer", result.strategyName);
        assertNotNull(result.pushId);
        // $(event:level) gives the event's 5, the absent nick gives an empty string before Player,
        // the gift token resolves to g0, and the purchase entry is left out.
        assertEquals("{\"title\":\"Level 5 again?\",\"gift\":\"g0\",\"who\":\"Player\"}", result.content.toString());
        assertEquals("5", result.userParams.optString("level"));
        assertEquals("push", result.userParams.optString("channel"));
        JSONObject ops = result.opsProperties.getJSONObject("#ops_receipt_properties");
        assertEquals("p1", ops.getString("ops_project_id"));
        assertEquals("g1", ops.getString("ops_exp_group_id"));
        assertFalse(ops.getString("ops_trigger_time").isEmpty());
    }

    @Test
    public void blacklistedEventInTheWindowStopsTheTrigger() throws Exception {
        // Per the assertions, a purchase of 5 misses the blacklist filter and one of 20 hits it.
        strategy("{'triggerId':2,'periodTimeSymbol':'TS05','periodStart':'" + time(-DAY) + "','windowGap':1,'windowGapTimeUnit':'hour',"
                + "'events':[{'eventName':'level_fail','taPropQuota':{'analysis':'A200','calcuSymbol':'C030','ftv':[1]}}],"
                + "'blackList':[{'eventName':'purchase','filts':[{'calcuSymbol':'C03','columnName':'amount','columnType':'double','ftv':[10]}]}]}",
                "{}");
        track("level_fail", "{}");
        track("purchase", "{'amount':5}");
        track("level_fail", "{}");
        assertEquals(2, RESULTS.size());
        track("purchase", "{'amount':20}");
        track("level_fail", "{}");
        // The purchase of 20 lies within the one-hour window, so this failure delivers nothing.
        assertEquals(2, RESULTS.size());
    }
}
