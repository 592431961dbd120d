/*
 * Reports whether the app may post notifications, opens the system notification settings screen
 * for this app, and holds a one-shot payload string. isNotificationEnabled and
 * gotoNotificationSetting both get their activity from AppActivity.getAppActivity, so that
 * activity must exist when they run. The settings screen is started through
 * safeStartActivityForResult with request code 101.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

public class NotificationHelper {
    /**
     * Shared one-shot slot: the empty string means nothing is pending, and getPayload resets it to
     * that after each read.
     */
    public static String payload = "";

    public static final String BIG_CONTENT_KEY = "bigContent";
    public static final String BIG_TITLE_KEY = "bigTitle";
    public static final String TITLE_KEY = "title";
    public static final String CONTENT_KEY = "content";
    public static final String PRIORITY_KEY = "priority";
    public static final String NOTIFICATION_ID_KEY = "notificationId";
    public static final String MY_INTENT_TYPE = "notification";
    public static final String PAYLOAD_KEY = "payload";


    private static final String SP_NAME = "notification";

    // 是否开启通知权限
    public static boolean isNotificationEnabled() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(AppActivity.getAppActivity());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    public static final int REQUEST_NOTIFICATIONS_PERMISSIONS_CODE = 101;
    /**
     * Returns the pending payload and clears it, so a second call right after returns an empty
     * string.
     */
    public static String getPayload(){
        String tmp = payload;
        payload = "";
        return tmp;
    }
    private static final String TAG = "NotificationHelper";
    /**
     * ACTION_APP_NOTIFICATION_SETTINGS and EXTRA_APP_PACKAGE exist only from API 26, so callers
     * have to check the SDK level first.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void gotoNotificationSetting() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        AppActivity activity = AppActivity.getAppActivity();
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        safeStartActivityForResult(activity, intent, REQUEST_NOTIFICATIONS_PERMISSIONS_CODE);
    }

    public static void getFcmToken(){

    }

    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
    
        // A null intent returns here, before the log's matching detectAdClick call and before any
        // activity is started.
        if(intent == null)  return;
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        activity.startActivityForResult(intent, requestCode);
    }


}
