/*
 * Opens td_remote_config_users.db at version 1 and creates the t_users table there. A single
 * process-wide helper is built from the application context, so no activity context is kept alive.
 */
package cn.thinkingdata.remoteconfig.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The t_users table: one client user id per app and login account, or per app and distinct id
 * while logged out.
 */
public final class ClientUserDatabaseHelper extends SQLiteOpenHelper {
    private static ClientUserDatabaseHelper instance;

    private ClientUserDatabaseHelper(Context context) {
        super(context, "td_remote_config_users.db", null, 1);
    }

    public static synchronized ClientUserDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ClientUserDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No unique constraint exists on app and account; one row per key is kept only because
        // ClientUserManager inserts after a failed lookup. Logged-out rows store an empty
        // account_id.
        db.execSQL("CREATE TABLE t_users (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT NOT NULL,"
                + " account_id TEXT NOT NULL, distinct_id TEXT NOT NULL, client_user_id TEXT NOT NULL,"
                + " update_time INTEGER NOT NULL)");
    }

    /**
     * Only version 1 exists, so nothing is done here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
