/*
 * Records a salted MD5 of the app's preferences file lastModified time in storage slot 1009;
 * AppRemoteConfig.initialize compares against it on a later start.
 */
package cn.thinkingdata.remoteconfig.core;

import cn.thinkingdata.remoteconfig.utils.RemoteConfigHelper;

import java.io.File;

public final class FileTimestampTask implements Runnable {
    public final AppRemoteConfig owner;

    public FileTimestampTask(AppRemoteConfig appRemoteConfig) {
        this.owner = appRemoteConfig;
    }

    // 记录配置文件最后修改时间的摘要，用于检测文件是否被外部改动
    @Override
    public final void run() {
        try {
            // Waits 200 ms first. A missing file or any error leaves the stored digest unchanged.
            Thread.sleep(200L);
            File sharedPreferencesDir = new File(owner.context.getApplicationInfo().dataDir, "shared_prefs");
            File configFile = new File(sharedPreferencesDir, "td.remote.config." + owner.appId + ".xml");
            if (configFile.exists()) {
                owner.spStorage.save(1009, RemoteConfigHelper.md5Salted("" + configFile.lastModified()));
            }
        } catch (Exception ignore) {
        }
    }
}
