package cn.thinkingdata.strategy.storage.db;

/**
 * One stored event of a trigger: type 0 an event that met the trigger's name and filters, type 1
 * a blacklisted event that met its blacklist rules. A time of 0 is stamped when saved.
 */
public final class TriggerRecord {
    public String appId;
    public String taskName;
    public String taskId;
    public String eventName;
    public int triggerId;
    public int type;
    public long time;
}
