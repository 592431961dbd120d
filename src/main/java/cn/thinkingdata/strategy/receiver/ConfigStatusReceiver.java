package cn.thinkingdata.strategy.receiver;

import cn.thinkingdata.remoteconfig.receiver.TDRemoteStatusObserver;
import cn.thinkingdata.strategy.task.StrategyExecutor;

/**
 * Turns remote config callbacks into tasks submitted to the strategy executor, so the work runs
 * there rather than inside the callback.
 */
public final class ConfigStatusReceiver implements TDRemoteStatusObserver {
    @Override // cn.thinkingdata.remoteconfig.receiver.TDRemoteStatusObserver
    public final void onChangeAccountSuccess(String str, String str2, String str3) {
        StrategyExecutor.getInstance().execute(new ConfigChangeTask(str, str2, str3));
    }

    @Override // cn.thinkingdata.remoteconfig.receiver.TDRemoteStatusObserver
    public final void onConfigApplySuccess(String str, String str2, String str3) {
        StrategyExecutor.getInstance().execute(new ConfigApplyTask(str, str2, str3));
    }

    @Override // cn.thinkingdata.remoteconfig.receiver.TDRemoteStatusObserver
    public final void onConfigExpired(String str, String str2, String str3) {
        // An expired config is handled with the same task as an account change.
        StrategyExecutor.getInstance().execute(new ConfigChangeTask(str, str2, str3));
    }
}
