/*
 * Keeps static account, distinct-id and super-property state that every call reads, and writes
 * each event as a log line "track <name> <json>" that Game.events parses from the first brace.
 * save writes nothing until init has set the context, so ids set before init stay in memory only.
 */
package cn.thinkingdata.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.thinkingdata.core.receiver.TDAnalyticsObservable;
import cn.thinkingdata.core.router.ProviderRegistry;
import cn.thinkingdata.core.router.provider.IAnalyticsProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the analytics SDK's public API (the SDK can't be had). It keeps the account and
 * distinct ids (the distinct id per install, in SharedPreferences), merges super properties into
 * each event, logs each event under tag "TDAnalytics", and hands every call to the registered
 * observers. Nothing is sent to a server. init registers it as the analytics provider that the
 * modules on it ask for the login id, distinct id, zone offset and install time.
 */
public class TDAnalytics {
    private static final String TAG = "TDAnalytics";
    private static Context context;
    private static String appId = "";
    private static String serverUrl = "";
    private static String accountId = "";
    private static String distinctId = "";
    private static String installTime;
    private static final JSONObject superProperties = new JSONObject();

    private static final IAnalyticsProvider PROVIDER = new IAnalyticsProvider() {
        @Override
        public String getLoginId(String appId) {
            return accountId;
        }

        @Override
        public String getDistinctId(String appId) {
            return distinctId;
        }

        @Override
        public Map<String, Object> getAnalyticsProperties(String appId) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("#zone_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
            properties.put("#install_time", installTime);
            return properties;
        }
    };

    public static synchronized void init(Context ctx, String appId, String serverUrl) {
        context = ctx.getApplicationContext();
        TDAnalytics.appId = appId;
        TDAnalytics.serverUrl = serverUrl;
        SharedPreferences sp = context.getSharedPreferences("td_analytics_" + appId, Context.MODE_PRIVATE);
        distinctId = sp.getString("distinct_id", null);
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
            sp.edit().putString("distinct_id", distinctId).apply();
        }
        accountId = sp.getString("account_id", "");
        try {
            installTime = formatTime(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (Exception e) {
            installTime = null;
        }
        ProviderRegistry.registerAnalyticsProvider(PROVIDER);
        Log.i(TAG, "init appId=" + appId + " serverUrl=" + serverUrl);
        TDAnalyticsObservable.getInstance().onSdkInit(appId);
    }

    public static void login(String loginId) {
        synchronized (TDAnalytics.class) {
            accountId = loginId == null ? "" : loginId;
            save("account_id", accountId);
        }
        Log.i(TAG, "login " + accountId);
        TDAnalyticsObservable.getInstance().onLogin(accountId, distinctId, appId);
    }

    public static void logout() {
        synchronized (TDAnalytics.class) {
            accountId = "";
            save("account_id", accountId);
        }
        Log.i(TAG, "logout");
        TDAnalyticsObservable.getInstance().onLogout(distinctId, appId);
    }

    public static void identify(String id) {
        synchronized (TDAnalytics.class) {
            distinctId = id;
            save("distinct_id", id);
        }
        Log.i(TAG, "identify " + id);
        TDAnalyticsObservable.getInstance().onDistinctId(accountId, distinctId, appId);
    }

    public static void setSuperProperties(JSONObject properties) {
        synchronized (superProperties) {
            merge(properties, superProperties);
        }
        Log.i(TAG, "setSuperProperties " + properties);
    }

    public static void track(String eventName) {
        track(eventName, null);
    }

    public static void track(String eventName, JSONObject properties) {
        JSONObject data = new JSONObject();
        try {
            synchronized (superProperties) {
                merge(superProperties, data);
            }
            merge(properties, data);
            TimeZone zone = TimeZone.getDefault();
            long now = System.currentTimeMillis();
            data.put("#event_name", eventName);
            data.put("#time", formatTime(now));
            data.put("#zone_offset", zone.getOffset(now) / 3600000.0);
            data.put("#app_id", appId);
            data.put("#distinct_id", distinctId);
            if (accountId.length() > 0) data.put("#account_id", accountId);
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName, e);
        }
        Log.i(TAG, "track " + eventName + " " + data);
        TDAnalyticsObservable.getInstance().onDataEnqueued(eventName, data);
    }

    public static String getDistinctId() {
        return distinctId;
    }

    private static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(time));
    }

    private static void save(String key, String value) {
        if (context != null) {
            context.getSharedPreferences("td_analytics_" + appId, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    private static void merge(JSONObject from, JSONObject to) {
        if (from == null) return;
        try {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String key = it.next();
                to.put(key, from.get(key));
            }
        } catch (JSONException ignored) {
        }
    }
}
