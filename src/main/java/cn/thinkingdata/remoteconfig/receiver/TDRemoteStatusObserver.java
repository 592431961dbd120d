package cn.thinkingdata.remoteconfig.receiver;

/**
 * Told of template changes; each call gives appId, templateCode and the client user id.
 */
public interface TDRemoteStatusObserver {
    void onChangeAccountSuccess(String appId, String templateCode, String clientUserId);

    void onConfigApplySuccess(String appId, String templateCode, String clientUserId);

    void onConfigExpired(String appId, String templateCode, String clientUserId);
}
