/*
 * Removes one key from a template's custom fetch parameters on the executor; a null key is ignored
 * and an absent key changes nothing.
 */
package cn.thinkingdata.remoteconfig.core;

public final class RemoveCustomParamTask implements Runnable{
    public final AppConfigState config;
    public final String key;

    public RemoveCustomParamTask(AppConfigState appConfigState, String key) {
        this.config = appConfigState;
        this.key = key;
    }

    @Override
    public final void run() {
        if (key != null) {
            config.paramsMap.remove(key);
        }
    }
}
