package cn.thinkingdata.remoteconfig.task;

import android.text.TextUtils;

/**
 * A template to fetch: name is the appId, data the template code. Two tasks are equal when both
 * strings are, so the coordinator's lists can be searched with a fresh instance.
 */
public final class ConfigTask {
    public final String name;
    public final String data;
    public int state;
    public boolean isDebug;

    public ConfigTask(String name, String data) {
        this.name = name;
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfigTask && TextUtils.equals(name, ((ConfigTask) o).name)
                && TextUtils.equals(data, ((ConfigTask) o).data);
    }

    @Override
    public int hashCode() {
        return (name == null ? 0 : name.hashCode()) * 31 + (data == null ? 0 : data.hashCode());
    }
}
