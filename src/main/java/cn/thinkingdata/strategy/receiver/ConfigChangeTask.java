package cn.thinkingdata.strategy.receiver;

/**
 * Runs on the strategy thread after an account change or when the td_strategy config has expired.
 * The tasks are rebuilt from what remote config holds then, which is nothing until the next fetch
 * is applied.
 */
public final class ConfigChangeTask extends ConfigApplyTask {
    public ConfigChangeTask(String appId, String templateCode, String clientUserId) {
        super(appId, templateCode, clientUserId);
    }
}
