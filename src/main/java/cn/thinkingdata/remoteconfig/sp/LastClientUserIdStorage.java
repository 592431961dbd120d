/*
 * Holds the last client user id under the fixed key last_client_user_id, and creates an empty
 * string as the default value.
 */
package cn.thinkingdata.remoteconfig.sp;

import android.content.SharedPreferences;

import cn.thinkingdata.core.sp.SharedPreferencesStorage;

import java.util.concurrent.Future;

public final class LastClientUserIdStorage extends SharedPreferencesStorage<String> {
    public LastClientUserIdStorage(Future<SharedPreferences> future) {
        super(future, "last_client_user_id");
    }

    @Override
    public String create() {
        return "";
    }
}
