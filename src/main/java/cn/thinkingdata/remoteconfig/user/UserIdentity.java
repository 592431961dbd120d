package cn.thinkingdata.remoteconfig.user;

/**
 * The ids a fetch is sent with: login account id, distinct id, client user id and the server's
 * local user id.
 */
public final class UserIdentity {
    public final String accountId;
    public final String distinctId;
    public final String clientUserId;
    public final String localUserId;

    public UserIdentity(String accountId, String distinctId, String clientUserId, String localUserId) {
        this.accountId = accountId;
        this.distinctId = distinctId;
        this.clientUserId = clientUserId;
        this.localUserId = localUserId;
    }
}
