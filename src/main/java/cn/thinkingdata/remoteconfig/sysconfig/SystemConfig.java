package cn.thinkingdata.remoteconfig.sysconfig;

import java.util.List;

/**
 * One switch of the system config: configName (e.g. "rcc_client") for appId, off for every
 * version when disabled, else for the listed versions.
 */
public class SystemConfig {
    public String appId;
    public String configName;
    public boolean disabled;
    public List<String> disabledVersions;
}
