/*
 * Keeps one stored trigger time per routine name in an SQLite table. getInstance opens the helper
 * and its writable database into static fields, and getTriggerTime and setTriggerTime work through
 * that shared database. getInstance must therefore run before either of them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The next trigger time of each time-based routine, table alarms (NAME, TIME).
 */
public class AlarmDatabase extends SQLiteOpenHelper {
    /**
     * Shared by every instance and read directly by the getter and setter, so it stays null until
     * getInstance has run.
     */
    public static SQLiteDatabase database;
    public static AlarmDatabase instance;

    public AlarmDatabase(Context context) {
        super(context, "alarms", null, 1);
    }

    public static synchronized AlarmDatabase getInstance() {
        // The helper is rebuilt when either field is missing, and AppContext.context must be set
        // by then.
        if (instance == null || database == null) {
            instance = new AlarmDatabase(AppContext.context);
            database = instance.getWritableDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // NAME is the primary key, so each routine name has at most one row.
        db.execSQL("create table alarms (" + AlarmColumn.NAME + " TEXT PRIMARY KEY, " + AlarmColumn.TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 0 when none is stored.
     */
    public long getTriggerTime(String name) {
        // The literal column names match the enum constant names used by setTriggerTime.
        try (Cursor c = database.rawQuery("select TIME from alarms where NAME = ?", new String[]{name})) {
            // An empty result, meaning the name was never set, gives 0.
            return c.moveToFirst() ? c.getLong(0) : 0L;
        }
    }

    public void setTriggerTime(String name, long time) {
        ContentValues values = new ContentValues();
        values.put(AlarmColumn.NAME.name(), name);
        values.put(AlarmColumn.TIME.name(), time);
        // Because NAME is the primary key, CONFLICT_REPLACE turns this into an upsert: a second
        // call with the same name replaces the earlier time.
        database.insertWithOnConflict("alarms", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public enum AlarmColumn {
        NAME,
        TIME
    }
}
