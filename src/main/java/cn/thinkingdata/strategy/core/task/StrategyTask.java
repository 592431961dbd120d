package cn.thinkingdata.strategy.core.task;

import cn.thinkingdata.strategy.core.result.ResultTemplate;
import cn.thinkingdata.strategy.core.result.TDStrategyResult;
import cn.thinkingdata.strategy.core.trigger.BlackListTrigger;
import cn.thinkingdata.strategy.core.trigger.DefaultTrigger;
import cn.thinkingdata.strategy.core.trigger.Trigger;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.utils.Clock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One strategy of an app, from one entry of the td_strategy config's "tasks": its triggers and
 * the template its results are built from.
 */
public final class StrategyTask {
    public final String appId;
    public final String taskId;
    public final String taskName;
    public final String strategyName;
    public final String projectId;
    /** Zone offset in hours of the config's times. */
    public final double timeZone;
    public final Execution execution = new Execution();
    public final List<Trigger> triggers = new ArrayList<>();
    public final ResultTemplate template;

    /** What a result reports of the run that built it. */
    public static final class Execution {
        public String expGroupId;
        public Date triggerTime;
    }

    public StrategyTask(String appId, JSONObject taskConfig) {
        this.appId = appId;
        this.taskId = taskConfig.optString("taskId");
        this.taskName = taskConfig.optString("taskName");
        this.strategyName = taskConfig.optString("strategyName");
        this.projectId = taskConfig.optString("projectId");
        this.timeZone = taskConfig.optDouble("timeZone", 0);
        this.execution.expGroupId = taskConfig.optString("expGroupId");
        JSONArray triggerConfigs = taskConfig.optJSONArray("triggers");
        for (int i = 0; triggerConfigs != null && i < triggerConfigs.length(); i++) {
            JSONObject triggerConfig = triggerConfigs.optJSONObject(i);
            if (triggerConfig != null) {
                // A blacklist or a window needs the blacklist trigger; the rest is the same.
                int triggerId = triggerConfig.optInt("triggerId");
                triggers.add(triggerConfig.has("blackList") || triggerConfig.has("windowGap")
                        ? new BlackListTrigger(this, triggerConfig, triggerId)
                        : new DefaultTrigger(this, triggerConfig, triggerId));
            }
        }
        this.template = new ResultTemplate(this, taskConfig.optJSONObject("template"));
    }

    public String createPushId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Runs the event through every trigger that knows it, since each may record it, and builds
     * one result when any of them fired; null otherwise.
     */
    public TDStrategyResult handle(Facts facts) {
        Object eventName = facts.get("#event_name");
        boolean fired = false;
        for (Trigger trigger : triggers) {
            if (eventName != null && trigger.hasEvent(eventName.toString()) && trigger.checkRules(facts)) {
                fired = true;
            }
        }
        if (!fired) {
            return null;
        }
        execution.triggerTime = new Date(Clock.currentTimeMillis());
        return template.build(facts);
    }
}
