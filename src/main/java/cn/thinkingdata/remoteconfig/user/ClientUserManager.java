/*
 * Maps an app plus login account, or an app plus distinct id when logged out, to a client user id
 * that persists in t_users. Lookups are submitted to one single-thread executor, so they run one
 * at a time in order, and each returns a Future. The optional callback hears the id before the
 * Future completes. The first lookup of a key inserts a random UUID, and later lookups return that
 * id and refresh its update_time.
 */
package cn.thinkingdata.remoteconfig.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Resolves the client user id: the id kept in t_users for the app and login account, or for the
 * app and distinct id when the account is empty; a new random id the first time. Runs on its own
 * thread, because TaskExecutor waits on the result.
 */
public final class ClientUserManager {
    private static ClientUserManager instance;
    private final ClientUserDatabaseHelper database;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface UserChangeCallback {
        void onUserChange(String clientUserId);
    }

    private ClientUserManager(Context context) {
        database = ClientUserDatabaseHelper.getInstance(context);
    }

    public static synchronized ClientUserManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClientUserManager(context);
        }
        return instance;
    }

    /**
     * Same lookup with no callback.
     */
    public Future<String> getClientUserId(String appId, String accountId, String distinctId) {
        return getClientUserId(appId, accountId, distinctId, null);
    }

    /**
     * The callback, if any, gets the id on the manager's thread.
     */
    public Future<String> getClientUserId(final String appId, final String accountId, final String distinctId,
                                          final UserChangeCallback callback) {
        // With one thread, two calls for the same new key run in turn, so the second finds the row
        // the first inserted rather than adding its own.
        return executor.submit(new Callable<String>() {
            @Override
            public String call() {
                // Nulls become empty strings, so the query arguments are never null and the NOT
                // NULL columns accept the insert.
                String clientUserId = resolve(appId == null ? "" : appId, accountId == null ? "" : accountId,
                        distinctId == null ? "" : distinctId);
                // Runs before the Future completes; if the callback throws, get() on the Future
                // throws instead of returning the id.
                if (callback != null) {
                    callback.onUserChange(clientUserId);
                }
                return clientUserId;
            }
        });
    }

    private String resolve(String appId, String accountId, String distinctId) {
        SQLiteDatabase db = database.getWritableDatabase();
        boolean login = !TextUtils.isEmpty(accountId);
        // When logged in, distinct_id is ignored: account player-42 matches its row under any
        // distinct id. When logged out, account_id = '' keeps the lookup from matching logged-in
        // rows that share the distinct id.
        String where = login ? "app_id = ? AND account_id = ?" : "app_id = ? AND account_id = '' AND distinct_id = ?";
        String[] args = {appId, login ? accountId : distinctId};
        ContentValues values = new ContentValues();
        // The same values serve both paths: a hit only refreshes update_time, and a miss adds the
        // other columns below.
        values.put("update_time", System.currentTimeMillis());
        Cursor cursor = db.query("t_users", new String[]{"client_user_id"}, where, args, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                // Refreshes update_time on every row that matches, but returns only the first.
                db.update("t_users", values, where, args);
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        // A miss creates a new random id for this key.
        String clientUserId = UUID.randomUUID().toString();
        values.put("app_id", appId);
        values.put("account_id", accountId);
        values.put("distinct_id", distinctId);
        values.put("client_user_id", clientUserId);
        db.insert("t_users", null, values);
        return clientUserId;
    }
}
