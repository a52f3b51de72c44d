/*
 * Handles the broadcast form of a periodic routine: onReceive dispatches PERIODIC for the named
 * routine through RoutineService. alarmIntent builds the PendingIntent for each routine, and
 * cancelAlarms cancels those alarms and zeroes their stored trigger times. A static map keeps the
 * routines' Timers so that cancelTimer can stop them.
 */
package com.opensignal.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.opensignal.datacollection.routines.RoutineService;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AlarmDatabase;
import unnamed.AppContext;
import unnamed.EventMonitor;
import unnamed.TimeBasedMonitor;
import unnamed.MonitorScheduler;

/**
 * Fires PERIODIC for the routine named in EXTRAS_ROUTINE_NAME, from an alarm or a Timer.
 * MonitorScheduler sets the alarms and timers per routine, so starting or stopping the monitor
 * itself has nothing to do.
 */
public class PeriodicReceiver extends BroadcastReceiver implements EventMonitor, TimeBasedMonitor {
    /**
     * Static and concurrent, so every instance and thread sees the same map from routine to Timer.
     */
    public static final Map<String, Timer> timers = new ConcurrentHashMap<>();
    public static PeriodicReceiver instance;
    public AlarmDatabase alarmDatabase;

    public static synchronized PeriodicReceiver getInstance() {
        if (instance == null) {
            instance = new PeriodicReceiver();
            instance.alarmDatabase = AlarmDatabase.getInstance();
        }
        return instance;
    }

    /**
     * The alarm's PendingIntent for a routine, one per name.
     */
    public static PendingIntent alarmIntent(String routineName) {
        Intent intent = new Intent(AppContext.context, PeriodicReceiver.class).putExtra("EXTRAS_ROUTINE_NAME", routineName);
        // The request code is the name's hash, so the same name gets back the same PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes its extras; a null name throws.
        return PendingIntent.getBroadcast(AppContext.context, routineName.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancels and forgets the routine's timer.
     */
    public void cancelTimer(String routineName) {
        // Removing first makes a name with no timer a no-op.
        Timer timer = timers.remove(routineName);
        if (timer != null) {
            timer.cancel();
        }
    }

    public void putTimer(String routineName, Timer timer) {
        // An existing timer for the name is overwritten here, not cancelled, so call cancelTimer
        // first.
        timers.put(routineName, timer);
    }

    public void cancelAlarms(AlarmDatabase alarms, List<String> routineNames) {
        AlarmManager alarmManager = (AlarmManager) AppContext.context.getSystemService(Context.ALARM_SERVICE);
        for (String name : routineNames) {
            if (alarmManager != null) {
                alarmManager.cancel(alarmIntent(name));
            }
            // The stored trigger time is zeroed even when AlarmManager is unavailable.
            alarms.setTriggerTime(name, 0L);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppContext.context == null) {
            AppContext.context = context.getApplicationContext();
        }
        // A missing extra dispatches with a null routine name.
        RoutineService.dispatchEvent(MonitorScheduler.Trigger.PERIODIC, intent.getStringExtra("EXTRAS_ROUTINE_NAME"));
    }

    @Override
    public void startMonitor() {
    }

    @Override
    public void stopMonitor() {
    }
}
