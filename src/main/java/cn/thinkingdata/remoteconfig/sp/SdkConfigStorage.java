package cn.thinkingdata.remoteconfig.sp;

import android.content.SharedPreferences;

import cn.thinkingdata.core.sp.SharedPreferencesStorage;

import java.util.concurrent.Future;

public final class SdkConfigStorage extends SharedPreferencesStorage<String> {
    public SdkConfigStorage(Future<SharedPreferences> future) {
        super(future, "last_login_id");
    }

    @Override
    public String create() {
        // Initial value. An empty string stands for no login account id.
        return "";
    }
}
