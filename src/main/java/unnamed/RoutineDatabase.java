/*
 * Keeps routines in one SQLite table where each row joins a routine name to one event plus an
 * optional measurement, schedule or interrupter flag. getInstance opens the shared instance and
 * its writable database, which the other methods reach through the database field, so it must run
 * first. Insert methods copy a base ContentValues per event or measurement. Queries group rows
 * back into instructions and schedules, while setWaiting and getInterruptStatus change IS_WAITING
 * and INTERRUPTED in place.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The registered routines, one row per routine and event (table routines).
 */
public class RoutineDatabase extends SQLiteOpenHelper implements DatabaseProvider {
    public static final Set<MeasurementType> TEST_MEASUREMENT_TYPES = EnumSet.of(
            MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST, MeasurementType.CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST,
            MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST, MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST);
    public static RoutineDatabase instance;
    public SQLiteDatabase database;

    public RoutineDatabase(Context context) {
        super(context, "routines", null, 1);
    }

    /**
     * Synchronized lazy creation with the app context. The database field is opened only here, so
     * an instance made with the public constructor has it null.
     */
    public static synchronized RoutineDatabase getInstance() {
        if (instance == null) {
            instance = new RoutineDatabase(AppContext.context);
            instance.database = instance.getWritableDatabase();
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table routines (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, EVENT TEXT, SCHEDULE TEXT, "
                + "MEASUREMENT TEXT, SAVE INTEGER, INTERRUPTED INTEGER, INTERRUPTER INTEGER, IS_WAITING INTEGER, "
                + "PDC_DELAY INTEGER, PDC_PERIOD INTEGER, LAST_RUN INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setWaiting(String name, MonitorScheduler.Trigger event, boolean waiting) {
        ContentValues values = new ContentValues();
        values.put(RoutineColumn.IS_WAITING.name(), waiting ? 1 : 0);
        // IS_WAITING >= 0 is not true for NULL, so rows from insertScheduleRows, which never set
        // the column, are left alone. Only rows from insertEventsToWaitFor, stored as 0, change.
        database.update("routines", values, "NAME = ? and EVENT = ? and IS_WAITING >= 0", new String[]{name, event.name()});
    }

    public MeasurementType getMeasurementType(String name) {
        try {
            // A null or unknown name gives null instead of throwing, so callers can skip the row.
            return name == null ? null : MeasurementType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Rows of NAME, PDC_DELAY, PDC_PERIOD: periodic when a period is set, else one-shot.
     */
    public void addTimedRoutines(List<ScheduledRoutine> routines, Cursor cursor) {
        // Expects columns NAME, PDC_DELAY and PDC_PERIOD in that order and leaves the cursor for
        // the caller to close. A row with delay 5000 and NULL period becomes a OneShotRoutine; the
        // same row with period 60000 becomes a TimedRoutine.
        if (cursor.moveToFirst()) {
            do {
                if (cursor.isNull(2)) {
                    routines.add(new OneShotRoutine(cursor.getString(0), cursor.getLong(1)));
                } else {
                    routines.add(new TimedRoutine(cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * The measurements of the routines, per routine, filtered by a having clause on the group.
     */
    public List<RoutineInstruction> getMeasurementsForEvent(String having) {
        List<RoutineInstruction> instructions = new ArrayList<>();
        // having is appended after the group by, so it must be empty or a having clause. There is
        // one instruction per NAME and MEASUREMENT pair. max(SAVE) makes it saved when any of its
        // rows has SAVE 1, so rows with SAVE 0 and 1 give true.
        try (Cursor cursor = database.rawQuery("select NAME, MEASUREMENT, max(SAVE) from routines where MEASUREMENT is not null group by 1, 2 " + having, null)) {
            while (cursor.moveToNext()) {
                MeasurementType type = getMeasurementType(cursor.getString(1));
                if (type != null) {
                    instructions.add(new RoutineInstruction(cursor.getString(0), type, cursor.getInt(2) == 1));
                }
            }
        }
        return instructions;
    }

    /**
     * Interrupts the routines that event interrupts and resumes those it uninterrupts.
     */
    public InterruptStatus getInterruptStatus(String event) {
        InterruptStatus status = new InterruptStatus();
        try (Cursor cursor = database.rawQuery("select NAME, INTERRUPTER from routines where EVENT = ? and INTERRUPTER is not null", new String[]{event})) {
            while (cursor.moveToNext()) {
                boolean interrupts = cursor.getInt(1) == 1;
                status.hasInterrupters |= interrupts;
                status.hasUninterrupters |= !interrupts;
                ContentValues values = new ContentValues();
                values.put(RoutineColumn.INTERRUPTED.name(), interrupts ? 1 : 0);
                // Updates every row with that name, not just this event's, so INTERRUPTED acts as
                // one flag per routine. If two events match, the later row in the cursor sets the
                // final value.
                database.update("routines", values, "NAME = ?", new String[]{cursor.getString(0)});
            }
        }
        return status;
    }

    public List<ScheduledRoutine> getRoutinesFor(String name) {
        List<ScheduledRoutine> routines = new ArrayList<>();
        // One routine per distinct SCHEDULE; PDC_DELAY and PDC_PERIOD are taken from one row of
        // that group.
        try (Cursor cursor = database.rawQuery("select SCHEDULE, PDC_DELAY, PDC_PERIOD from routines where NAME = ? and SCHEDULE is not null group by 1", new String[]{name})) {
            while (cursor.moveToNext()) {
                String schedule = cursor.getString(0);
                if (MonitorScheduler.Trigger.PERIODIC.name().equals(schedule)) {
                    routines.add(new TimedRoutine(name, cursor.getLong(1), cursor.getLong(2)));
                } else if (MonitorScheduler.Trigger.ONE_SHOT.name().equals(schedule)) {
                    routines.add(new OneShotRoutine(name, cursor.getLong(1)));
                } else {
                    // Other text must name a Trigger, since the constructor passes it to
                    // Trigger.valueOf, which throws IllegalArgumentException otherwise.
                    routines.add(new ScheduledRoutine(schedule));
                }
            }
        }
        return routines;
    }

    public void insertEventsToWaitFor(List<MonitorScheduler.Trigger> events, ContentValues base) {
        if (events == null) {
            return;
        }
        for (MonitorScheduler.Trigger event : events) {
            // A fresh copy per event keeps base unchanged across inserts. IS_WAITING 0 is what
            // lets setWaiting update these rows.
            ContentValues values = new ContentValues(base);
            values.put(RoutineColumn.EVENT.name(), event.name());
            values.put(RoutineColumn.IS_WAITING.name(), 0);
            database.insert("routines", null, values);
        }
    }

    public ContentValues toContentValues(Routine routine) {
        ContentValues values = new ContentValues();
        values.put(RoutineColumn.NAME.name(), routine.name);
        return values;
    }

    /**
     * One row per measurement, run when the schedule's event comes.
     */
    public void insertScheduleRows(Routine routine, ContentValues base, String event) {
        // Three measurements give three rows sharing NAME and EVENT; an empty list inserts
        // nothing.
        for (MeasurementType measurement : routine.measurements) {
            ContentValues values = new ContentValues(base);
            values.put(RoutineColumn.EVENT.name(), event);
            values.put(RoutineColumn.MEASUREMENT.name(), measurement.name());
            values.put(RoutineColumn.SAVE.name(), routine.save ? 1 : 0);
            database.insert("routines", null, values);
        }
    }

    /**
     * Their name() strings are used as ContentValues keys, so they must match the columns created
     * in onCreate.
     */
    public enum RoutineColumn {
        NAME, EVENT, SCHEDULE, MEASUREMENT, SAVE, INTERRUPTED, INTERRUPTER, IS_WAITING, PDC_DELAY, PDC_PERIOD, LAST_RUN
    }

    public enum MonitorStatus {
        INTERRUPTED,
        NOT_INTERRUPTED
    }

    /**
     * Both stay false when no row matched the event.
     */
    public static class InterruptStatus {
        public boolean hasInterrupters;
        public boolean hasUninterrupters;
    }
}
