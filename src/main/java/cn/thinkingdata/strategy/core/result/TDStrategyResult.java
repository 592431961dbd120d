package cn.thinkingdata.strategy.core.result;

import org.json.JSONObject;

/**
 * One strategy result, built by {@link ResultTemplate} when a task's trigger fires.
 */
public final class TDStrategyResult {
    public final String appId;
    public final String taskId;
    public final String strategyName;
    /** The template content with its tokens resolved against the event. */
    public JSONObject content;
    /** New for every result. */
    public String pushId;
    public JSONObject userParams;
    /** {"#ops_receipt_properties": {...}}, for the app to report back with the result. */
    public JSONObject opsProperties;

    public TDStrategyResult(String appId, String taskId, String strategyName) {
        this.appId = appId;
        this.taskId = taskId;
        this.strategyName = strategyName;
    }
}
