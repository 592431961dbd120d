/*
 * Keeps trigger records in one SQLite table and counts them by app, task, trigger, type and time
 * window, and by event name when one is given. One shared instance opens its helper with the first
 * context passed to init. Until then, save drops records and count returns 0. All three methods
 * lock the instance, so inits, saves and counts run one at a time.
 */
package cn.thinkingdata.strategy.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.thinkingdata.strategy.utils.Clock;

/**
 * The triggers' event records, kept in SQLite so counts hold across restarts.
 */
public final class EventStorage {
    private static final EventStorage INSTANCE = new EventStorage();
    private static final String TABLE = "t_trigger_records";

    /**
     * Null until init; save and count check whether it is set.
     */
    private SQLiteOpenHelper helper;

    public static EventStorage getInstance() {
        return INSTANCE;
    }

    /** Opens the database on the first context given; later calls are ignored. */
    public synchronized void init(Context context) {
        if (helper != null) {
            return;
        }
        // The helper opens the file on the first getWritableDatabase or getReadableDatabase call,
        // and onCreate builds the table when the file is new.
        helper = new SQLiteOpenHelper(context, "td_strategy.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT,"
                        + " task_id TEXT, task_name TEXT, trigger_id INTEGER, event_name TEXT, type INTEGER, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Records made before init are dropped. */
    public synchronized void save(TriggerRecord record) {
        if (helper == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("app_id", record.appId);
        values.put("task_id", record.taskId);
        values.put("task_name", record.taskName);
        values.put("trigger_id", record.triggerId);
        values.put("event_name", record.eventName);
        values.put("type", record.type);
        // A time of 0 means unset, so the record gets the clock's time at save and falls in any
        // window that includes that moment.
        values.put("time", record.time != 0 ? record.time : Clock.currentTimeMillis());
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Records of the trigger of that type with start <= time <= end; of any event name when
     * eventName is null.
     */
    public synchronized int count(String appId, String taskId, int triggerId, String eventName, int type, long start, long end) {
        if (helper == null) {
            return 0;
        }
        // The event-name test comes last so that its placeholder lines up with the seventh
        // argument.
        String sql = "SELECT COUNT(*) FROM " + TABLE + " WHERE app_id = ? AND task_id = ? AND trigger_id = ?"
                + " AND type = ? AND time >= ? AND time <= ?" + (eventName != null ? " AND event_name = ?" : "");
        String[] args = {appId, taskId, String.valueOf(triggerId), String.valueOf(type), String.valueOf(start),
                String.valueOf(end), eventName};
        if (eventName == null) {
            // With a null name the query has six placeholders, so the trailing null is cut. For
            // example, start 1000 and end 2000 bind as "1000" and "2000" in slots five and six.
            args = java.util.Arrays.copyOf(args, 6);
        }
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
