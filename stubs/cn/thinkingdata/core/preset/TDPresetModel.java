package cn.thinkingdata.core.preset;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the analytics library's preset properties (the library can't be had): device, OS,
 * app and network facts read from Android. One instance per application (an app has one).
 */
public class TDPresetModel {
    private static TDPresetModel instance;
    private final Context context;
    private String deviceId;

    private TDPresetModel(Context context) {
        this.context = context;
    }

    public static synchronized TDPresetModel getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TDPresetModel(app);
        }
        return instance;
    }

    /**
     * ANDROID_ID, or else a random id kept in the app's preferences.
     */
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                SharedPreferences sp = context.getSharedPreferences("td_preset", Context.MODE_PRIVATE);
                deviceId = sp.getString("device_id", null);
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString();
                    sp.edit().putString("device_id", deviceId).apply();
                }
            }
        }
        return deviceId;
    }

    public Map<String, Object> getPresetProperties() {
        Map<String, Object> properties = new HashMap<>();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        properties.put("#carrier", telephony == null ? null : telephony.getSimOperatorName());
        properties.put("#os", "Android");
        properties.put("#os_version", Build.VERSION.RELEASE);
        properties.put("#bundle_id", context.getPackageName());
        properties.put("#device_model", Build.MODEL);
        properties.put("#manufacturer", Build.MANUFACTURER);
        properties.put("#system_language", Locale.getDefault().getLanguage());
        properties.put("#simulator", Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.FINGERPRINT.contains("robolectric"));
        boolean tablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        properties.put("#device_type", tablet ? "Tablet" : "Phone");
        try {
            properties.put("#app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            properties.put("#app_version", null);
        }
        return properties;
    }

    /**
     * "WIFI", "2G" to "5G", "NULL" offline, "UNKNOWN" otherwise.
     */
    public String getCurrentNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NULL";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "UNKNOWN";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }
}
