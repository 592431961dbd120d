package cn.thinkingdata.remoteconfig.task;

import android.text.TextUtils;

/**
 * A template to fetch: its appId and template code. Two tasks are equal when both strings are,
 * so the coordinator's lists can be searched with a fresh instance.
 */
public final class ConfigTask {
    public final String appId;
    public final String templateCode;
    public int state;
    public boolean isDebug;

    public ConfigTask(String appId, String templateCode) {
        this.appId = appId;
        this.templateCode = templateCode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfigTask && TextUtils.equals(appId, ((ConfigTask) o).appId)
                && TextUtils.equals(templateCode, ((ConfigTask) o).templateCode);
    }

    @Override
    public int hashCode() {
        return (appId == null ? 0 : appId.hashCode()) * 31 + (templateCode == null ? 0 : templateCode.hashCode());
    }
}
