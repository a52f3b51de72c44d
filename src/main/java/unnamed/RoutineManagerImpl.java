/*
 * Stores routines as rows in an SQLite routines table and runs or schedules their measurements
 * when triggers fire. performTasksForEvent is the main entry point. It refreshes session and
 * report work, runs time-based routines, and on REFRESH_BASE_ROUTINES re-arms monitors,
 * interrupters and overdue boot routines. It then runs the event's own measurements and finally
 * schedules the routines tied to the event. registerOrUpdateRoutine, removeRoutine and
 * resetRoutines write the table, and the lazily filled HashMaps cache query answers per trigger or
 * routine name until clearCaches or a removal drops them. Repeated runs are suppressed by the
 * duplicate_check_method setting: method 1 checks in-memory times in runInstruction, and method 2
 * checks the stored LAST_RUN in runTimeBasedMeasurement.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.opensignal.datacollection.schedules.timebased.OneShotReceiver;
import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.MonitorScheduler.Trigger;
import unnamed.RoutineDatabase.InterruptStatus;
import unnamed.RoutineDatabase.MonitorStatus;
import unnamed.RoutineDatabase.RoutineColumn;
import unnamed.ScheduleConfig.ScheduleConfigBuilder;
import unnamed.TaskSchedule.Frequency;

public class RoutineManagerImpl implements RoutineManager {
    /**
     * Answers whether a trigger currently holds, and schedules or cancels ScheduledRoutine
     * objects.
     */
    public MonitorScheduler eventScheduler;
    /**
     * Bound to the AlarmDatabase singleton; the queries in this class go through the static
     * AlarmDatabase.database handle.
     */
    public AlarmDatabase alarmDatabase;
    /**
     * Routine name to the wall-clock time in ms of its last run under duplicate check method 1;
     * the only concurrent map among the caches.
     */
    @NonNull
    public final Map<String, Long> lastRunTimes;
    /**
     * Supplies config.settings, whose JSON object holds the duplicate_check_method and
     * duplicate_threshold_ms values.
     */
    public final TestConfigProvider configManager;
    /**
     * Routine name to whether an alarms row with that NAME exists; filled by the first
     * executeInstruction for each name.
     */
    @NonNull
    public final Map<String, Boolean> alarmExistsCache;
    /**
     * Trigger to whether any routine row for that event carries an interrupter flag (0 or 1).
     */
    @NonNull
    public final Map<Trigger, Boolean> eventHasInterrupters;
    /**
     * Trigger to the instructions of its non-interrupted rows that name a measurement; filled in
     * performTasksForEvent.
     */
    @NonNull
    public final Map<Trigger, List<RoutineInstruction>> measurementsByEvent;
    /**
     * Trigger to the routines scheduleRoutinesForEvent hands to eventScheduler for it.
     */
    @NonNull
    public final Map<Trigger, List<ScheduledRoutine>> routinesByEvent;
    /**
     * Routine name to the triggers of its wait-for rows, those with IS_WAITING of 0 or more.
     */
    @NonNull
    public final Map<String, List<Trigger>> waitingEventsByRoutine;
    /**
     * Source of every routines query in this class except the overdue-boot section of
     * performTasksForEvent.
     */
    @VisibleForTesting
    public RoutineDatabase routineDatabase;
    /**
     * Routine name to the instructions of its PERIODIC or ONE_SHOT rows; an empty list is reloaded
     * on every call.
     */
    @NonNull
    public final Map<String, List<RoutineInstruction>> cachedMeasurements;
    /**
     * Trigger to whether any row of that event has a non-empty IS_WAITING value, which decides if
     * waiting routines are released.
     */
    @NonNull
    public final Map<Trigger, Boolean> runMeasurementsCache;

    /**
     * All caches start empty. InstanceHolder builds the shared instance when its class is first
     * initialised.
     */
    public RoutineManagerImpl() {
        routinesByEvent = new HashMap<Trigger, List<ScheduledRoutine>>();
        waitingEventsByRoutine = new HashMap<String, List<Trigger>>();
        eventHasInterrupters = new HashMap<Trigger, Boolean>();
        measurementsByEvent = new HashMap<Trigger, List<RoutineInstruction>>();
        cachedMeasurements = new HashMap<String, List<RoutineInstruction>>();
        runMeasurementsCache = new HashMap<Trigger, Boolean>();
        alarmExistsCache = new HashMap<String, Boolean>();
        lastRunTimes = new ConcurrentHashMap<String, Long>();

        routineDatabase = RoutineDatabase.getInstance();
        alarmDatabase = AlarmDatabase.getInstance();
        eventScheduler = new MonitorScheduler();
        configManager = TestConfigProvider.getInstance();
    }

    /**
     * Quotes a value for use as an SQL string literal.
     */
    private static String sqlLiteral(String value) {
        // A null value becomes the text literal 'null', so it matches rows whose name is that
        // string and never SQL NULL. Any other value is wrapped in single quotes with inner quotes
        // doubled; for example, it's becomes 'it''s'.
        return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Stamps LAST_RUN for routines that own an alarm, then attaches a ResultPublisher and
     * configures the measurement. Every Measurement reaching here must implement FinishListenable,
     * or the cast throws ClassCastException.
     */
    @VisibleForTesting
    public void executeInstruction(@NonNull RoutineInstruction routineInstruction) {
        final String routineName = routineInstruction.routineName;

        boolean hasAlarm;
        // The first call for a name counts its alarm rows, and later calls reuse that answer until
        // clearCaches. An alarm added in between is therefore not seen.
        if (alarmExistsCache != null && alarmExistsCache.containsKey(routineName)) {
            hasAlarm = alarmExistsCache.get(routineName);
        } else {
            SQLiteDatabase alarms = AlarmDatabase.database;
            hasAlarm = DatabaseUtils.longForQuery(alarms, "select count(*) from alarms where NAME = " + sqlLiteral(routineName), null) > 0L;
            alarmExistsCache.put(routineName, hasAlarm);
        }
        // Only routines with an alarm get LAST_RUN written, and that column is what method 2 and
        // the overdue-boot check read.
        if (hasAlarm) {
            long currentTimeMillis = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("LAST_RUN", Long.valueOf(currentTimeMillis));
            // A routine is stored as several rows, and this update stamps every row with the
            // routine's name.
            routineDatabase.getDatabase().update("routines", values, RoutineColumn.NAME + " = " + sqlLiteral(routineName), null);
        }
        Thread.currentThread().getName();
        final Measurement m = routineInstruction.measurement;
        m.getType();
        ((FinishListenable) m).addFinishListener(new ResultPublisher(m));
        m.configure(routineInstruction);
    }

    /**
     * Deletes alarm rows whose NAME is not the name of any routine row with the given EVENT. For
     * example, routines A and B on that event produce delete from alarms where NAME not in
     * ('A','B').
     */
    public final void removeStaleAlarms(String event) {
        ArrayList<String> quotedNames = new ArrayList<>();
        SQLiteDatabase database = routineDatabase.getDatabase();
        Cursor cursor = database.rawQuery("select " + RoutineColumn.NAME + " from routines where " + RoutineColumn.EVENT
            + " is not null  AND " + RoutineColumn.EVENT + "=" + sqlLiteral(event) + " group by 1;", null);
        if (cursor.moveToFirst()) {
            do {
                quotedNames.add(sqlLiteral(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // With no matching routine, a single empty-string literal is used as the list, so the
        // statement stays well formed and removes nearly every alarm.
        String nameList = quotedNames.isEmpty() ? "''" : TextUtils.join(",", quotedNames);
        String delete = "delete from alarms where " + AlarmDatabase.AlarmColumn.NAME + " not in (" + nameList + ")";
        SQLiteDatabase alarms = AlarmDatabase.database;
        // A failed delete is swallowed and the alarms remain.
        try {
            alarms.execSQL(delete);
        } catch (Exception e) {
            // a failed clean-up leaves the alarms in place
        }
    }

    /**
     * Cancels each pending job reported by AppContext.getPendingJobs. Below API 26 the method does
     * nothing.
     */
    @Override
    public void cancelJobs() {
        if (Build.VERSION.SDK_INT >= 26) {
            JobScheduler jobScheduler = AppContext.context.getSystemService(JobScheduler.class);
            List<JobInfo> pendingJobs = AppContext.getPendingJobs(jobScheduler);
            for (JobInfo jobInfo : pendingJobs) {
                jobScheduler.cancel(jobInfo.getId());
            }
        }
    }

    /**
     * Cancels the one-shot alarm, the periodic alarms named in the alarms table, and every
     * PeriodicReceiver timer.
     */
    @Override
    public void cancelAlarms() {
        OneShotReceiver.getInstance().cancelAlarm(new Intent(AppContext.context, OneShotReceiver.class));
        PeriodicReceiver periodicReceiver = PeriodicReceiver.getInstance();
        AlarmDatabase alarms = AlarmDatabase.getInstance();
        SQLiteDatabase database = AlarmDatabase.database;
        Cursor cursor = database.rawQuery("select NAME from alarms", null);
        ArrayList<String> alarmNames = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                alarmNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The names are collected and the cursor closed before PeriodicReceiver.cancelAlarms
        // receives them.
        periodicReceiver.cancelAlarms(alarms, alarmNames);
        // A cancelled java.util.Timer cannot accept new tasks, so after cancelling each one the
        // map is emptied rather than left holding them.
        for (Timer timer : PeriodicReceiver.timers.values()) {
            timer.cancel();
        }
        PeriodicReceiver.timers.clear();
    }

    /**
     * Empties all eight caches so the next calls reload from the table. registerOrUpdateRoutine
     * and resetRoutines call this after writing.
     */
    @VisibleForTesting
    public void clearCaches() {
        cachedMeasurements.clear();
        runMeasurementsCache.clear();
        measurementsByEvent.clear();
        routinesByEvent.clear();
        eventHasInterrupters.clear();
        waitingEventsByRoutine.clear();
        lastRunTimes.clear();
        alarmExistsCache.clear();
    }

    /**
     * Runs the measurements of a time-based routine, unless it ran too recently or still waits for an event.
     */
    @VisibleForTesting
    public void runTimeBasedMeasurement(Trigger event, @NonNull String routineName) {
        // Both settings are read on every call. A missing key or a non-numeric value raises an
        // exception that is swallowed, leaving method 0 and a 600000 ms threshold. Methods other
        // than 1 and 2 suppress nothing.
        JSONObject checkMethodSettings = configManager.config.settings.object;
        int duplicateCheckMethod = 0;
        try {
            duplicateCheckMethod = checkMethodSettings.getInt("duplicate_check_method");
        } catch (Exception e) {
            // a missing setting keeps the default
        }
        JSONObject thresholdSettings = configManager.config.settings.object;
        long duplicateThreshold = 600000L;
        try {
            duplicateThreshold = thresholdSettings.getLong("duplicate_threshold_ms");
        } catch (Exception e) {
            // a missing setting keeps the default
        }

        // method 2: duplicates are detected from the last run stored in the routine database
        if (duplicateCheckMethod == 2) {
            long currentTimeMillis = System.currentTimeMillis();
            RoutineDatabase routineDatabase = this.routineDatabase;
            String periodQuery = "select " + RoutineColumn.PDC_PERIOD.name() + " FROM routines WHERE " + RoutineColumn.NAME.name()
                + " = " + sqlLiteral(routineName) + " AND " + RoutineColumn.PDC_PERIOD.name() + " IS NOT NULL LIMIT 1";
            Cursor periodCursor = routineDatabase.getDatabase().rawQuery(periodQuery, null);
            // The period comes from the first row of this routine with a non-null PDC_PERIOD, and
            // -1 means none was found.
            long period = periodCursor.moveToFirst() ? periodCursor.getLong(0) : -1L;
            periodCursor.close();
            String lastRunQuery = "select " + RoutineColumn.LAST_RUN.name() + " FROM routines WHERE " + RoutineColumn.NAME.name()
                + " = " + sqlLiteral(routineName) + " AND " + RoutineColumn.LAST_RUN.name() + " IS NOT NULL";
            Cursor lastRunCursor = routineDatabase.getDatabase().rawQuery(lastRunQuery, null);
            // A missing LAST_RUN gives -1, so now minus lastRun is huge and the routine runs.
            long lastRun = lastRunCursor.moveToFirst() ? lastRunCursor.getLong(0) : -1L;
            lastRunCursor.close();
            // The threshold applies only to periods longer than one minute. For example, with a
            // period of 900000, a threshold of 600000 and a last run 300000 ms ago, 300000 <
            // 600000, so the method returns. A period of 60000 or less gives a threshold of 0,
            // which never blocks unless the clock went backwards.
            long threshold = period > 60000L ? duplicateThreshold : 0L;
            if (currentTimeMillis - lastRun < threshold) {
                return;
            }
        }

        // In SQL a NULL IS_WAITING fails the >=0 test, so only the wait-for rows written by
        // insertEventsToWaitFor are selected.
        List<Trigger> waitingEvents = waitingEventsByRoutine.get(routineName);
        if (waitingEvents == null) {
            ArrayList<Trigger> events = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            Cursor cursor = database.rawQuery("select " + RoutineColumn.EVENT + " from routines where " + RoutineColumn.NAME
                + "=" + sqlLiteral(routineName) + " and " + RoutineColumn.IS_WAITING + ">=0", null);
            if (cursor.moveToFirst()) {
                do {
                    // Trigger.valueOf throws if the stored text is not a constant name, or
                    // NullPointerException if it is null.
                    events.add(Trigger.valueOf(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            waitingEventsByRoutine.put(routineName, events);
            waitingEvents = events;
        }
        // The first wait-for trigger that does not hold marks the routine as waiting for it,
        // starts its monitor and stops the run. Later triggers are not checked in this call.
        // performTasksForEvent later clears the flag and hands the routine to DelayedRoutineTask.
        for (Trigger waitingTrigger : waitingEvents) {
            if (!eventScheduler.triggerHolds(waitingTrigger)) {
                routineDatabase.setWaiting(routineName, waitingTrigger, true);
                waitingTrigger.startMonitor();
                return;
            }
        }

        waitingEvents.isEmpty();

        // The cache is reloaded when it is missing or empty, so a routine with no runnable rows
        // queries the table on each call.
        List<RoutineInstruction> measurementInstructions = cachedMeasurements.get(routineName);
        if (measurementInstructions == null || measurementInstructions.isEmpty()) {
            ArrayList<RoutineInstruction> instructions = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            // NULL <> 1 is not true in SQL, so the explicit IS NULL test is what keeps rows that
            // were never interrupted.
            String query = "select " + RoutineColumn.NAME + ", " + RoutineColumn.MEASUREMENT + ", " + RoutineColumn.SAVE
                + " from routines where (" + RoutineColumn.EVENT + " = '" + Trigger.PERIODIC + "' or " + RoutineColumn.EVENT
                + " = '" + Trigger.ONE_SHOT + "') and " + RoutineColumn.NAME + " = " + sqlLiteral(routineName) + "  and "
                + RoutineColumn.MEASUREMENT + " is not null  and (" + RoutineColumn.INTERRUPTED + " <> 1 or "
                + RoutineColumn.INTERRUPTED + " is null );";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    MeasurementType measurementType = routineDatabase.getMeasurementType(cursor.getString(1));
                    boolean shouldSave = cursor.getInt(2) == 1;
                    // Test measurement types get a TestInstruction that carries a TestConfig
                    // instead of a plain RoutineInstruction.
                    if (RoutineDatabase.TEST_MEASUREMENT_TYPES.contains(measurementType)) {
                        TestConfigProvider provider = TestConfigProvider.InstanceHolder.INSTANCE;
                        String testName = TestConfigProvider.exoPlayerLabels.get(measurementType);
                        TestConfig testConfig = null;
                        // A type with a label uses the provider's test of that name, or a
                        // DefaultTestConfig if no test matches.
                        if (!TextUtils.isEmpty(testName)) {
                            for (TestConfig candidate : provider.getTests()) {
                                if (candidate.name.equals(testName)) {
                                    testConfig = candidate;
                                    break;
                                }
                            }
                            if (testConfig == null) {
                                testConfig = new DefaultTestConfig();
                            }
                        } else {
                            // A type without a label takes provider.getWeightedTest().
                            testConfig = provider.getWeightedTest();
                        }
                        // ensureMeasurement runs before the measurement field is read.
                        measurementType.ensureMeasurement();
                        Measurement measurement = measurementType.measurement;
                        RoutineInstruction instruction = new TestInstruction(measurement, shouldSave, testConfig, null);
                        // routineName is set here so executeInstruction can look up alarms and
                        // LAST_RUN for this routine.
                        instruction.routineName = routineName;
                        instructions.add(instruction);
                    } else if (measurementType != null) {
                        String name = cursor.getString(0);
                        instructions.add(new RoutineInstruction(name, measurementType, shouldSave));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            cachedMeasurements.put(routineName, instructions);
            measurementInstructions = instructions;
        }
        measurementInstructions.size();
        // Under method 2 the check above has already passed, so runInstruction executes each one
        // directly; under method 1 each instruction is checked there.
        for (final RoutineInstruction instruction : measurementInstructions) {
            runInstruction(instruction, duplicateCheckMethod, duplicateThreshold);
        }
    }

    /**
     * Finds the routines scheduled in response to the specified event, and schedules them.
     */
    @VisibleForTesting
    public void scheduleRoutinesForEvent(Trigger event) {
        // A refresh first starts the continuous monitors of routines that are not interrupted.
        if (event == Trigger.REFRESH_BASE_ROUTINES) {
            startStopContinuousMonitors(routineDatabase, MonitorStatus.NOT_INTERRUPTED);
        }

        // The list is built once per trigger and rescheduled on every call until a cache clear.
        List<ScheduledRoutine> routineDetails = routinesByEvent.get(event);
        if (routineDetails == null) {
            RoutineDatabase routineDatabase = this.routineDatabase;
            SQLiteDatabase database = routineDatabase.getDatabase();
            ArrayList<ScheduledRoutine> routines = new ArrayList<>();
            // Collects the distinct SCHEDULE values of this event's non-interrupted rows, leaving
            // out PERIODIC and ONE_SHOT. For an EventSchedule routine, registerOrUpdateRoutine
            // writes EVENT=REFRESH_BASE_ROUTINES and SCHEDULE=trigger name, so a refresh yields
            // those trigger names.
            Cursor cursor = database.rawQuery("select " + RoutineColumn.SCHEDULE + " from routines where " + RoutineColumn.EVENT
                + " = '" + event + "' and " + RoutineColumn.SCHEDULE + " is not null  and (" + RoutineColumn.INTERRUPTED
                + " <> 1 or " + RoutineColumn.INTERRUPTED + " is null ) and " + RoutineColumn.SCHEDULE + " <> '"
                + Trigger.PERIODIC + "' and " + RoutineColumn.SCHEDULE + " <> '" + Trigger.ONE_SHOT + "' group by 1 ;", null);
            if (cursor.moveToFirst()) {
                do {
                    routines.add(new ScheduledRoutine(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The PERIODIC and ONE_SHOT rows supply name, delay and period, and addTimedRoutines
            // appends routines built from them to the same list.
            Cursor timedCursor = database.rawQuery("select " + RoutineColumn.NAME + ", " + RoutineColumn.PDC_DELAY + ", "
                + RoutineColumn.PDC_PERIOD + "  from routines where " + RoutineColumn.EVENT + " = '" + event + "' and ("
                + RoutineColumn.SCHEDULE + " = '" + Trigger.PERIODIC + "' OR " + RoutineColumn.SCHEDULE + " = '"
                + Trigger.ONE_SHOT + "' )  and (" + RoutineColumn.INTERRUPTED + " <> 1 or " + RoutineColumn.INTERRUPTED
                + " is null );", null);
            routineDatabase.addTimedRoutines(routines, timedCursor);
            timedCursor.close();
            routinesByEvent.put(event, routines);
            routineDetails = routines;
        }
        // Every entry is scheduled on each call, whether it came from the cache or the query.
        for (ScheduledRoutine evt : routineDetails) {
            eventScheduler.schedule(evt);
        }
    }

    /**
     * Starts or stops continuous monitors for routines depending on their interrupted status
     *
     * @param status INTERRUPTED stops the monitors of interrupted routines, NOT_INTERRUPTED starts those of the others
     */
    @VisibleForTesting
    public void startStopContinuousMonitors(@NonNull RoutineDatabase routineDatabase, MonitorStatus status) {
        // The filter is a HAVING clause applied by getMeasurementsForEvent to each group of rows.
        // SQL min and max skip NULLs.
        String filter;
        // min()=1 selects groups whose every non-null INTERRUPTED is 1. For example, {1,1} is
        // stopped, {0,NULL} is started, and {0,1} matches neither filter and is left alone.
        if (status == RoutineDatabase.MonitorStatus.INTERRUPTED) {
            filter = new StringBuilder()
                .append(" having (min(")
                .append(RoutineColumn.INTERRUPTED)
                .append(")=1 and ").append("min(")
                .append(RoutineColumn.INTERRUPTED)
                .append(") is not null) ")
                .toString();
        } else {
            // max()=0 or a NULL max means no row of the group is marked 1.
            filter = new StringBuilder()
                .append(" having (max(")
                .append(RoutineColumn.INTERRUPTED)
                .append(")=0 or max(")
                .append(RoutineColumn.INTERRUPTED)
                .append(") is  null) ").toString();
        }
        // An empty list means no group passed the filter and no monitor is touched.
        List<RoutineInstruction> measurementInstructions = routineDatabase.getMeasurementsForEvent(filter);
        for (RoutineInstruction instruction : measurementInstructions) {
            // Every measurement returned here must be a MeasurementGroup, or the cast fails.
            MeasurementGroup mg = (MeasurementGroup) instruction.measurement;
            for (ContinuousMonitor monitor : mg.getContinuousMonitors()) {
                if (status == MonitorStatus.NOT_INTERRUPTED) {
                    monitor.start();
                } else if (status == MonitorStatus.INTERRUPTED) {
                    monitor.stop();
                } else {
                    // Reached only for a status other than the two handled values, such as null,
                    // which used the NOT_INTERRUPTED filter above. It throws only if a matching
                    // group has monitors.
                    throw new IllegalStateException("Status must be NOT_INTERRUPTED or INTERRUPTED for starting/stopping ContinuousMonitors");
                }
            }
        }
    }

    @Override
    public void performTasksForEvent(@NonNull final Trigger event, final String routineName) {
        // The shared SessionState gets the current server config before its activity is checked.
        ServerConfig serverConfig = TestConfigProvider.getInstance().config;
        SessionState sessionState = SessionState.InstanceHolder.INSTANCE;
        sessionState.serverConfig = serverConfig;
        if (sessionState.isActive() && !AppContext.disabled) {
            SessionCleaner.clean();
        }

        // The report check runs for every event, EMPTY included. Each passing call starts a new
        // thread running a daily ReportTask.
        if (ScheduleDecider.shouldSchedule(serverConfig, ScheduleConfig.getDefault())) {
            DeviceInfo info = DeviceInfo.create(DeviceInfoSource.Holder.INSTANCE);

            ReportTask task = new ReportTask(info, serverConfig);
            ScheduleConfigBuilder config = new ScheduleConfigBuilder();
            config.frequency = Frequency.DAILY;

            ReportRunnable runnable = new ReportRunnable(task, config);
            new Thread(runnable).start();
        }

        // EMPTY stops after the session and report work.
        if (event == Trigger.EMPTY) {
            return;
        }
        // routineName is used only for time-based triggers; other events derive their routines
        // from the table.
        if (TimeBasedMonitor.class.isAssignableFrom(event.schedulerType)) {
            runTimeBasedMeasurement(event, routineName);
        }
        // A refresh re-reads the interrupter events, reselects the monitors of service-based
        // triggers, and restarts the monitors of events that routines are waiting for.
        if (event == Trigger.REFRESH_BASE_ROUTINES) {
            ArrayList<String> triggers = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            // These are the events stored with INTERRUPTER=1, the interrupter rows of
            // registerOrUpdateRoutine.
            Cursor cursor = database.rawQuery("select " + RoutineColumn.EVENT + " from routines where " + RoutineColumn.INTERRUPTER
                + " is not null  and " + RoutineColumn.INTERRUPTER + " = 1  group by 1 ;", null);
            if (cursor.moveToFirst()) {
                do {
                    triggers.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (String trigger : triggers) {
                if (eventScheduler.triggerHolds(Trigger.valueOf(trigger))) {
                    routineDatabase.getInterruptStatus(trigger);
                }
            }
            // The HashSet gathers every trigger whose scheduler type is a ServiceBasedScheduler,
            // so each gets selectMonitor once.
            HashSet<Trigger> serviceTriggers = new HashSet<>();
            for (Trigger trigger : Trigger.values()) {
                Class<?> schedulerType = trigger.schedulerType;
                if (schedulerType != null && ServiceBasedScheduler.class.isAssignableFrom(schedulerType)) {
                    serviceTriggers.add(trigger);
                }
            }
            for (Trigger trigger : serviceTriggers) {
                trigger.selectMonitor();
            }

            // Rows with IS_WAITING=1 are routines blocked in runTimeBasedMeasurement, and
            // restarting their monitors keeps the wait alive after a refresh.
            ArrayList<Trigger> waitingEvents = new ArrayList<>();
            SQLiteDatabase waitingDatabase = routineDatabase.getDatabase();
            Cursor waitingCursor = waitingDatabase.rawQuery("select " + RoutineColumn.EVENT + " from routines where "
                + RoutineColumn.IS_WAITING + "=1", null);
            if (waitingCursor.moveToFirst()) {
                do {
                    waitingEvents.add(Trigger.valueOf(waitingCursor.getString(0)));
                } while (waitingCursor.moveToNext());
            }
            waitingCursor.close();
            for (Trigger startingWaitingEvent : waitingEvents) {
                startingWaitingEvent.startMonitor();
            }
        }
        // Cached per trigger. Booleans stored through ContentValues become 1 or 0, so
        // max(interrupter) is "1" or "0" when any row has a flag and NULL when none does. For
        // example, rows NULL and 0 give "0", which counts as true.
        Boolean hasInterrupters = eventHasInterrupters.get(event);
        if (hasInterrupters == null) {
            String maxInterrupter = DatabaseUtils.stringForQuery(routineDatabase.getDatabase(),
                "select max(interrupter) from routines where event ='" + event + "'", null);
            hasInterrupters = maxInterrupter != null && (maxInterrupter.equals("1") || maxInterrupter.equals("0"));
            eventHasInterrupters.put(event, hasInterrupters);
        }

        // getInterruptStatus reports whether the event has interrupting rows, non-interrupting
        // rows, or both, and each kind is handled in turn.
        if (hasInterrupters) {
            InterruptStatus status = routineDatabase.getInterruptStatus(event.name());
            boolean hasInterruptingRoutines = status.hasInterrupters;
            boolean hasNonInterruptingRoutines = status.hasUninterrupters;

            if (hasInterruptingRoutines) {
                // The monitors of fully interrupted routines are stopped before their schedules
                // are cancelled.
                startStopContinuousMonitors(routineDatabase, MonitorStatus.INTERRUPTED);

                SQLiteDatabase database = routineDatabase.getDatabase();
                ArrayList<ScheduledRoutine> schedulerDetails = new ArrayList<>();
                // Selects the non-PERIODIC schedules whose rows are all interrupted, so a schedule
                // still shared with an uninterrupted row is not cancelled.
                Cursor cursor = database.rawQuery("select " + RoutineColumn.SCHEDULE + " from routines where "
                    + RoutineColumn.SCHEDULE + " is not null  and " + RoutineColumn.SCHEDULE + " <>'" + Trigger.PERIODIC.name()
                    + "' group by " + RoutineColumn.SCHEDULE + " having min(" + RoutineColumn.INTERRUPTED + ") = 1 ;", null);
                if (cursor.moveToFirst()) {
                    do {
                        String schedule = cursor.getString(0);
                        schedulerDetails.add(new ScheduledRoutine(schedule));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // PERIODIC rows are cancelled one per row as TimedRoutine objects, since they need
                // the name, delay and period to match.
                Cursor timedCursor = database.rawQuery("select " + RoutineColumn.NAME + ", " + RoutineColumn.PDC_DELAY + ", "
                    + RoutineColumn.PDC_PERIOD + "  from routines where " + RoutineColumn.SCHEDULE + " is not null  and "
                    + RoutineColumn.SCHEDULE + " ='" + Trigger.PERIODIC.name() + "' and " + RoutineColumn.INTERRUPTED
                    + " = 1 ;", null);
                if (timedCursor.moveToFirst()) {
                    do {
                        String name = timedCursor.getString(0);
                        long delay = timedCursor.getLong(1);
                        long period = timedCursor.getLong(2);
                        schedulerDetails.add(new TimedRoutine(name, delay, period));
                    } while (timedCursor.moveToNext());
                }
                timedCursor.close();
                for (ScheduledRoutine evt : schedulerDetails) {
                    eventScheduler.cancel(evt);
                }

                ArrayList<ScheduledRoutine> noninterruptingRoutines = new ArrayList<>();
                SQLiteDatabase uninterruptedDatabase = routineDatabase.getDatabase();
                // Events stored with INTERRUPTER=0 are the uninterrupters, and scheduling them
                // lets those events later lift the interruption.
                Cursor uninterruptedCursor = uninterruptedDatabase.rawQuery("select " + RoutineColumn.EVENT
                    + " from routines where " + RoutineColumn.INTERRUPTER + " = 0  group by 1 ;", null);
                if (uninterruptedCursor.moveToFirst()) {
                    do {
                        String uninterrupter = uninterruptedCursor.getString(0);
                        noninterruptingRoutines.add(new ScheduledRoutine(uninterrupter));
                    } while (uninterruptedCursor.moveToNext());
                }
                uninterruptedCursor.close();
                for (ScheduledRoutine evt : noninterruptingRoutines) {
                    eventScheduler.schedule(evt);
                }
            }

            // This runs even after the interrupting branch, so an event with both kinds of rows
            // stops some monitors and then starts others.
            if (hasNonInterruptingRoutines) {
                startStopContinuousMonitors(routineDatabase, MonitorStatus.NOT_INTERRUPTED);
            }

        }
        // The second refresh step schedules the delayed routines of events that currently hold,
        // then runs boot routines that missed their time.
        if (event == Trigger.REFRESH_BASE_ROUTINES) {
            ArrayList<String> timedEvents = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            // PDC_DELAY is set only on DelayedSchedule rows, so these are the events that delayed
            // routines are tied to.
            Cursor cursor = database.rawQuery("select " + RoutineColumn.EVENT + " from routines where " + RoutineColumn.PDC_DELAY
                + " is not null  group by 1 ;", null);
            if (cursor.moveToFirst()) {
                do {
                    timedEvents.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (String timedEvent : timedEvents) {
                if (eventScheduler.triggerHolds(Trigger.valueOf(timedEvent))) {
                    routineDatabase.getInterruptStatus(timedEvent);
                    scheduleRoutinesForEvent(Trigger.valueOf(timedEvent));
                }
            }
            // This section reads through RoutineDatabase.getInstance(), not the routineDatabase
            // field.
            RoutineDatabase routineDatabase = RoutineDatabase.getInstance();
            ArrayList<RoutineInstruction> overdueMeasurements = new ArrayList<>();
            SQLiteDatabase overdueDatabase = routineDatabase.getDatabase();
            // Joins each DEVICE_BOOT row with a period of at least 60000 ms to per-name maxima of
            // IS_WAITING, MEASUREMENT and SAVE. A maximum waiting of 1 drops the routine, and a
            // NULL maximum also fails the != test.
            String overdueQuery = "select aaa." + RoutineColumn.NAME.name() + ", " + RoutineColumn.PDC_DELAY.name() + ", "
                + RoutineColumn.PDC_PERIOD.name() + ", " + RoutineColumn.LAST_RUN.name() + ", periodic_measurement, should_save"
                + " from routines aaa  inner join    (select " + RoutineColumn.NAME.name() + "    , max("
                + RoutineColumn.IS_WAITING.name() + ") as waiting    , max(" + RoutineColumn.MEASUREMENT.name()
                + ") as periodic_measurement    , max(" + RoutineColumn.SAVE.name() + ") as should_save     from routines"
                + " group by 1) bbb  on bbb." + RoutineColumn.NAME.name() + " = aaa." + RoutineColumn.NAME.name() + "  where "
                + RoutineColumn.EVENT + "= '" + Trigger.DEVICE_BOOT + "' AND " + RoutineColumn.PDC_PERIOD + " >= " + 60000
                + " AND waiting != 1;";
            Cursor overdueCursor = overdueDatabase.rawQuery(overdueQuery, null);
            if (overdueCursor.moveToFirst()) {
                do {
                    // Columns are found by name, so the aliases periodic_measurement and
                    // should_save must match the query text.
                    long lastRun = overdueCursor.getLong(overdueCursor.getColumnIndex("LAST_RUN"));
                    long period = overdueCursor.getLong(overdueCursor.getColumnIndex("PDC_PERIOD"));
                    long delay = overdueCursor.getLong(overdueCursor.getColumnIndex("PDC_DELAY"));
                    String measurementName = overdueCursor.getString(overdueCursor.getColumnIndex("periodic_measurement"));
                    String name = overdueCursor.getString(overdueCursor.getColumnIndex("NAME"));
                    boolean shouldSave = overdueCursor.getInt(overdueCursor.getColumnIndex("should_save")) == 1;
                    MeasurementType measurementType = routineDatabase.getMeasurementType(measurementName);
                    long currentTimeMillis = System.currentTimeMillis();
                    long installationTime = 0L;
                    boolean overdue;
                    // A LAST_RUN of 0 means no run was recorded, and the delay since installation
                    // decides instead.
                    if (lastRun == 0L) {
                        // never ran: the first 13 characters of the installation id hold its creation time
                        String installationId = InstallationIdStore.getInstance().getInstallationId();
                        if (installationId.length() >= 13) {
                            try {
                                installationTime = Long.parseLong(installationId.substring(0, 13));
                            } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                                // keeps 0
                            }
                        }
                        // For example, a delay of 3600000 makes the routine overdue more than
                        // 5400000 ms after installation. An id shorter than 13 characters or one
                        // that fails to parse leaves installationTime at 0, so the routine counts
                        // as overdue.
                        overdue = currentTimeMillis - installationTime > delay * 1.5F;
                    } else {
                        // For example, a period of 900000 makes the routine overdue 1350000 ms
                        // after its last run.
                        overdue = currentTimeMillis - lastRun > period * 1.5F;
                    }
                    // A routine with an unknown measurement name is never collected, whatever its
                    // timing.
                    if (overdue && measurementType != null) {
                        // Only the name of this instruction is used later; runTimeBasedMeasurement
                        // loads the measurements itself.
                        overdueMeasurements.add(new RoutineInstruction(name, measurementType, shouldSave));
                    }
                } while (overdueCursor.moveToNext());
            }
            overdueCursor.close();
            // Overdue routines go through runTimeBasedMeasurement, so the waiting and duplicate
            // checks still apply to them.
            for (RoutineInstruction overdueMeasurement : overdueMeasurements) {
                runTimeBasedMeasurement(Trigger.PERIODIC, overdueMeasurement.routineName);
            }
        }
        // Events that are not time-based release routines waiting on them, run their own
        // measurements, then fall through to scheduling.
        if (!TimeBasedMonitor.class.isAssignableFrom(event.schedulerType)) {
            List<RoutineInstruction> measurementInstructions;
            // count(*)>0 returns 1 or 0, and the answer is cached per trigger.
            Boolean mightWait = runMeasurementsCache.get(event);
            if (mightWait == null) {
                mightWait = DatabaseUtils.longForQuery(routineDatabase.getDatabase(),
                    "select count(*)>0 from routines where " + RoutineColumn.IS_WAITING + " is not null AND "
                        + RoutineColumn.IS_WAITING + "<>'' AND " + RoutineColumn.EVENT + "='" + event + "'", null) == 1L;
                runMeasurementsCache.put(event, mightWait);
            }
            if (mightWait) {
                ArrayList<String> routinesWaiting = new ArrayList<>();
                // PERIODIC collects no names, so the delayed task then receives an empty list.
                if (event != Trigger.PERIODIC) {
                    SQLiteDatabase database = routineDatabase.getDatabase();
                    Cursor cursor = database.rawQuery("select " + RoutineColumn.NAME + " from routines where "
                        + RoutineColumn.EVENT + " = '" + event + "' and " + RoutineColumn.IS_WAITING + " = 1  group by 1;", null);
                    if (cursor.moveToFirst()) {
                        do {
                            routinesWaiting.add(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                // Each routine's wait flag for this event is cleared first, and DelayedRoutineTask
                // gets the same names and event two seconds later.
                for (String routine : routinesWaiting) {
                    routineDatabase.setWaiting(routine, event, false);
                }
                routinesWaiting.size();
                ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                executor.schedule(new DelayedRoutineTask(this, routinesWaiting, event), 2L, TimeUnit.SECONDS);
                // the delayed task still runs; the thread ends afterwards
                executor.shutdown();
            }
            // Column lookups by name tie this loop to the NAME, MEASUREMENT and SAVE names
            // selected below.
            measurementInstructions = this.measurementsByEvent.get(event);
            if (measurementInstructions == null) {
                ArrayList<RoutineInstruction> instructions = new ArrayList<>();
                SQLiteDatabase database = routineDatabase.getDatabase();
                Cursor cursor = database.rawQuery("select " + RoutineColumn.NAME + ", " + RoutineColumn.MEASUREMENT + ", "
                    + RoutineColumn.SAVE + " from routines where " + RoutineColumn.EVENT + " = '" + event + "' and "
                    + RoutineColumn.MEASUREMENT + " is not null  and (" + RoutineColumn.INTERRUPTED + " <> 1 or "
                    + RoutineColumn.INTERRUPTED + " is null );", null);
                if (cursor.moveToFirst()) {
                    do {
                        MeasurementType measurementType =
                            routineDatabase.getMeasurementType(cursor.getString(cursor.getColumnIndex("MEASUREMENT")));
                        if (measurementType != null) {
                            String name = cursor.getString(cursor.getColumnIndex("NAME"));
                            boolean shouldSave = cursor.getInt(cursor.getColumnIndex("SAVE")) == 1;
                            instructions.add(new RoutineInstruction(name, measurementType, shouldSave));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                this.measurementsByEvent.put(event, instructions);
                measurementInstructions = instructions;
            }

            // Read here with the same defaults as in runTimeBasedMeasurement.
            JSONObject checkMethodSettings = configManager.config.settings.object;
            int duplicateCheckMethod = 0;
            try {
                duplicateCheckMethod = checkMethodSettings.getInt("duplicate_check_method");
            } catch (Exception e) {
                // a missing setting keeps the default
            }
            JSONObject thresholdSettings = configManager.config.settings.object;
            long duplicateThreshold = 600000L;
            try {
                duplicateThreshold = thresholdSettings.getLong("duplicate_threshold_ms");
            } catch (Exception e) {
                // a missing setting keeps the default
            }

            // Cached instructions are reused across calls, so each timestamp is reset to -1 before
            // its run.
            for (RoutineInstruction instruction : measurementInstructions) {
                instruction.timestamp = -1L;
                runInstruction(instruction, duplicateCheckMethod, duplicateThreshold);
            }
        }
        // Every non-EMPTY event ends here, time-based ones included.
        scheduleRoutinesForEvent(event);
    }

    /**
     * Stops every continuous monitor, empties the table, clears the caches and removes alarm rows.
     */
    @Override
    public void resetRoutines() {
        // An empty filter adds no HAVING clause, so every routine's monitors are stopped.
        List<RoutineInstruction> measurementInstructions = routineDatabase.getMeasurementsForEvent("");
        for (RoutineInstruction instruction : measurementInstructions) {
            MeasurementGroup mg = (MeasurementGroup) instruction.measurement;
            for (ContinuousMonitor monitor : mg.getContinuousMonitors()) {
                monitor.stop();
            }
        }
        // Deletion happens after stopping, since the monitors are found through the rows.
        SQLiteDatabase database = routineDatabase.getDatabase();
        try {
            database.execSQL("delete from routines");
        } catch (Exception e) {
            // nothing to delete
        }
        try {
            // VACUUM rebuilds the database file to reclaim the deleted rows' space; a failure is
            // ignored.
            database.execSQL("vacuum;");
        } catch (Exception e) {
            // vacuuming is optional
        }
        // Caches are cleared before the alarm clean-up so nothing reads stale lists afterwards.
        clearCaches();
        // With the table now empty, both calls find no routine names and remove nearly all alarms.
        removeStaleAlarms(Trigger.PERIODIC.name());
        removeStaleAlarms(Trigger.ONE_SHOT.name());
    }

    /**
     * Cancels the routine's schedules, deletes its rows and drops the caches that may list it.
     * Other caches keep answers computed with the removed rows until clearCaches.
     */
    @Override
    public void removeRoutine(String routineName) {
        List<ScheduledRoutine> details = routineDatabase.getRoutinesFor(routineName);
        for (ScheduledRoutine evt : details) {
            eventScheduler.cancel(evt);
        }
        SQLiteDatabase database = routineDatabase.getDatabase();
        String delete = "delete from routines where " + RoutineColumn.NAME + "=" + sqlLiteral(routineName);
        try {
            database.execSQL(delete);
        } catch (Exception e) {
            // the routine stays stored
        }
        // Per-event lists can hold instructions of any routine, so both are cleared whole rather
        // than edited.
        cachedMeasurements.remove(routineName);
        measurementsByEvent.clear();
        routinesByEvent.clear();
    }

    /**
     * Names are removed one at a time; each removal runs its own cancellation and delete.
     */
    @Override
    public void removeRoutines(List<String> routineNames) {
        for (String routine : routineNames) {
            removeRoutine(routine);
        }
    }

    /**
     * Hands the code to the shared UserInteractionStore.
     */
    @Override
    public void saveUserInteraction(int code) {
        UserInteractionStore.InstanceHolder.INSTANCE.save(code);
    }

    /**
     * An existing periodic routine is updated in place; any other case replaces all of the
     * routine's rows inside one transaction. Caches are cleared in both cases.
     */
    @Override
    public void registerOrUpdateRoutine(@NonNull Routine routine) {
        RoutineDatabase routineDatabase = this.routineDatabase;
        SQLiteDatabase database = routineDatabase.getDatabase();
        // Existence is checked by NAME alone, across all row kinds.
        boolean exists = DatabaseUtils.longForQuery(database, "select count(*)  from routines where " + RoutineColumn.NAME.name() + " = "
            + sqlLiteral(routine.name) + ";", null) > 0L;
        RoutineSchedule schedule;
        // An existing routine whose schedule is a DelayedSchedule but not a PeriodicSchedule
        // leaves the table untouched.
        if (exists && (schedule = routine.schedule) instanceof DelayedSchedule) {
            if (schedule instanceof PeriodicSchedule) {
                PeriodicSchedule periodicSchedule = (PeriodicSchedule) schedule;
                // Only the wait-for rows are deleted; the main schedule row stays.
                String delete = "delete from routines where " + RoutineColumn.NAME + " = " + sqlLiteral(routine.name) + " AND "
                    + RoutineColumn.IS_WAITING + " >= 0 ";
                SQLiteDatabase deleteDatabase = routineDatabase.getDatabase();
                try {
                    deleteDatabase.execSQL(delete);
                } catch (Exception e) {
                    // nothing to delete
                }
                ContentValues values = new ContentValues();
                values.put("PDC_DELAY", Long.valueOf(periodicSchedule.delay));
                values.put("PDC_PERIOD", Long.valueOf(periodicSchedule.period));
                SQLiteDatabase updateDatabase = routineDatabase.getDatabase();
                // The new delay and period go to rows with a positive PDC_PERIOD, which are the
                // periodic schedule rows.
                updateDatabase.update("routines", values,
                    "NAME=" + sqlLiteral(routine.name) + " AND " + RoutineColumn.PDC_PERIOD + ">0", null);
                // The wait-for rows are written again from the new schedule, completing the
                // replacement of those deleted above.
                routineDatabase.insertEventsToWaitFor(periodicSchedule.eventsToWaitFor, routineDatabase.toContentValues(routine));
            }
        } else {
            // endTransaction without setTransactionSuccessful would roll back, so the delete and
            // all inserts take effect together.
            SQLiteDatabase transactionDatabase = routineDatabase.getDatabase();
            transactionDatabase.beginTransaction();
            SQLiteDatabase deleteDatabase = routineDatabase.getDatabase();
            String delete = "delete from routines where " + RoutineColumn.NAME + " = " + sqlLiteral(routine.name) + ";";
            try {
                deleteDatabase.execSQL(delete);
            } catch (Exception e) {
                // nothing to delete
            }
            ContentValues values = routineDatabase.toContentValues(routine);
            RoutineSchedule routineSchedule = routine.schedule;
            // Each event gets a REFRESH_BASE_ROUTINES row whose SCHEDULE names it, which is how
            // scheduleRoutinesForEvent finds it on refresh.
            if (routineSchedule instanceof EventSchedule) {
                for (Trigger trigger : ((EventSchedule) routineSchedule).events) {
                    ContentValues eventValues = new ContentValues(values);
                    eventValues.put("EVENT", Trigger.REFRESH_BASE_ROUTINES.name());
                    eventValues.put("SCHEDULE", trigger.name());
                    routineDatabase.getDatabase().insert("routines", null, eventValues);
                    routineDatabase.insertScheduleRows(routine, values, trigger.name());
                }
            } else if (routineSchedule instanceof DelayedSchedule) {
                // One row carries EVENT, PDC_DELAY and SCHEDULE, set to ONE_SHOT or PERIODIC; only
                // periodic schedules add PDC_PERIOD.
                DelayedSchedule delayedSchedule = (DelayedSchedule) routineSchedule;
                ContentValues scheduleValues = new ContentValues(values);
                scheduleValues.put("EVENT", delayedSchedule.event.name());
                scheduleValues.put("PDC_DELAY", Long.valueOf(delayedSchedule.delay));
                boolean isOneShot = delayedSchedule instanceof OneShotSchedule;
                String scheduleName = (isOneShot ? Trigger.ONE_SHOT : Trigger.PERIODIC).name();
                scheduleValues.put("SCHEDULE", scheduleName);
                if (!isOneShot) {
                    scheduleValues.put("PDC_PERIOD", Long.valueOf(((PeriodicSchedule) delayedSchedule).period));
                }
                routineDatabase.getDatabase().insert("routines", null, scheduleValues);
                routineDatabase.insertEventsToWaitFor(delayedSchedule.eventsToWaitFor, values);
                routineDatabase.insertScheduleRows(routine, values, scheduleName);
            }
            // For an interrupter X with uninterrupter Y, the rows written are (EVENT=X,
            // INTERRUPTER=1), (REFRESH, SCHEDULE=X), (EVENT=Y, SCHEDULE=X), (EVENT=Y,
            // INTERRUPTER=0) and (REFRESH, SCHEDULE=Y). performTasksForEvent reads these back.
            for (InterrupterRule rule : routine.interrupters) {
                SQLiteDatabase insertDatabase = routineDatabase.getDatabase();
                ContentValues interrupterValues = new ContentValues(values);
                interrupterValues.put("EVENT", rule.interrupter.name());
                interrupterValues.put("INTERRUPTER", Boolean.valueOf(true));
                insertDatabase.insert("routines", null, interrupterValues);
                ContentValues refreshValues = new ContentValues(values);
                refreshValues.put("EVENT", Trigger.REFRESH_BASE_ROUTINES.name());
                refreshValues.put("SCHEDULE", rule.interrupter.name());
                insertDatabase.insert("routines", null, refreshValues);
                // Every row starts from a copy of values, so each carries the routine's base
                // columns from toContentValues.
                for (Trigger uninterrupter : rule.uninterrupters) {
                    ContentValues scheduleValues = new ContentValues(values);
                    scheduleValues.put("EVENT", uninterrupter.name());
                    scheduleValues.put("SCHEDULE", rule.interrupter.name());
                    insertDatabase.insert("routines", null, scheduleValues);
                    ContentValues uninterrupterValues = new ContentValues(values);
                    uninterrupterValues.put("EVENT", uninterrupter.name());
                    uninterrupterValues.put("INTERRUPTER", Boolean.valueOf(false));
                    insertDatabase.insert("routines", null, uninterrupterValues);
                    ContentValues uninterrupterRefreshValues = new ContentValues(values);
                    uninterrupterRefreshValues.put("EVENT", Trigger.REFRESH_BASE_ROUTINES.name());
                    uninterrupterRefreshValues.put("SCHEDULE", uninterrupter.name());
                    insertDatabase.insert("routines", null, uninterrupterRefreshValues);
                }
            }
            // Marked successful only after every insert has been issued.
            transactionDatabase.setTransactionSuccessful();
            transactionDatabase.endTransaction();
        }
        // Every cache may hold answers built from the old rows, so all are cleared.
        clearCaches();
    }

    /**
     * Holds the shared instance, created when this class is first initialised.
     */
    public static class InstanceHolder {
        public static final RoutineManagerImpl INSTANCE = new RoutineManagerImpl();
    }

    /**
     * Applies the in-memory duplicate check under method 1; every other method value executes the
     * instruction directly.
     */
    public void runInstruction(@Nullable RoutineInstruction instruction, int duplicateCheckMethod, long duplicateThreshold) {
        // A null instruction or measurement is skipped without running anything.
        if (instruction == null || instruction.measurement == null) {
            String str = "Will not run instruction = [" + instruction + "] ==> Invalid instruction";
        } else if (duplicateCheckMethod == 1) {
            // method 1: duplicates are detected from the last run times kept in memory
            long currentTimeMillis = System.currentTimeMillis();
            RoutineDatabase routineDatabase = this.routineDatabase;
            Map<String, Long> lastRunTimes = this.lastRunTimes;
            String routineName = instruction.routineName;
            long period = 0L;
            // The period is the interval of the first TimedRoutine for the name, or 0 if there is
            // none.
            for (ScheduledRoutine routine : routineDatabase.getRoutinesFor(routineName)) {
                if (routine instanceof TimedRoutine) {
                    period = ((TimedRoutine) routine).interval;
                    break;
                }
            }
            Long lastRun = lastRunTimes.get(routineName);
            // For example, an interval of 900000 and a threshold of 600000 with a last run 240000
            // ms ago skips the run and keeps the old time. After 660000 ms it runs and records the
            // current time.
            long threshold = period > 60000L ? duplicateThreshold : 0L;
            boolean shouldRun = false;
            // The first run of a name always passes. A run exactly one threshold after the last
            // one proceeds, the same boundary method 2 uses.
            if (lastRun == null || currentTimeMillis - lastRun.longValue() >= threshold) {
                lastRunTimes.put(routineName, currentTimeMillis);
                shouldRun = true;
            }
            // The time is recorded before executing, so a failed execution still counts as a run.
            if (shouldRun) {
                executeInstruction(instruction);
            } else {
                String str = "Will not run instruction = [" + instruction + "] ==> threshold not reached";
            }
        } else {
            // Under method 2 the check happened in runTimeBasedMeasurement, so event-driven
            // instructions run here without a check.
            executeInstruction(instruction);
        }
    }
}
