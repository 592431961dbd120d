package cn.thinkingdata.strategy;

/**
 * TDStrategy 初始化配置
 */
public class TDStrategySettings {
    public String appId;
    public String serverUrl;
    /** DEBUG fetches the strategy config in the remote config's debug mode. */
    public TDStrategy.TDStrategyMode mode = TDStrategy.TDStrategyMode.NORMAL;

    public TDStrategySettings() {
    }

    public TDStrategySettings(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }
}
