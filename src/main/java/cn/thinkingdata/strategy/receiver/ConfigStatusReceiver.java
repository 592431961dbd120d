/*
 * Remote config status observer that wraps each callback's appId, template code and client user id
 * in a task and passes it to the StrategyExecutor to run.
 */
package cn.thinkingdata.strategy.receiver;

import cn.thinkingdata.remoteconfig.receiver.TDRemoteStatusObserver;
import cn.thinkingdata.strategy.task.StrategyExecutor;

public final class ConfigStatusReceiver implements TDRemoteStatusObserver {
    @Override
    public final void onChangeAccountSuccess(String appId, String templateCode, String clientUserId) {
        StrategyExecutor.getInstance().execute(new ConfigChangeTask(appId, templateCode, clientUserId));
    }

    @Override
    public final void onConfigApplySuccess(String appId, String templateCode, String clientUserId) {
        StrategyExecutor.getInstance().execute(new ConfigApplyTask(appId, templateCode, clientUserId));
    }

    @Override
    public final void onConfigExpired(String appId, String templateCode, String clientUserId) {
        // An expired config is handled with the same ConfigChangeTask as an account change, not
        // with ConfigApplyTask.
        StrategyExecutor.getInstance().execute(new ConfigChangeTask(appId, templateCode, clientUserId));
    }
}
