/*
 * Delivers a ONE_SHOT event for a routine when its broadcast arrives. onReceive dispatches through
 * RoutineService and then records the routine name in a static set that hasFired reads. The set
 * lives only in memory, so it starts empty in each new process. cancelAlarm removes a pending
 * alarm for an intent, and startMonitor and stopMonitor do nothing.
 */
package com.opensignal.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.opensignal.datacollection.routines.RoutineService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AlarmDatabase;
import unnamed.AppContext;
import unnamed.EventMonitor;
import unnamed.TimeBasedMonitor;
import unnamed.MonitorScheduler;

/**
 * Fires ONE_SHOT for the routine named in EXTRAS_ROUTINE_NAME, once per routine.
 */
public class OneShotReceiver extends BroadcastReceiver implements EventMonitor, TimeBasedMonitor {
    /**
     * Static and concurrent, so every instance and thread shares it; names must be non-null, since
     * ConcurrentHashMap refuses null keys.
     */
    public static final Set<String> fired = ConcurrentHashMap.newKeySet();
    public static OneShotReceiver instance;
    public AlarmDatabase alarmDatabase;

    public static synchronized OneShotReceiver getInstance() {
        if (instance == null) {
            instance = new OneShotReceiver();
            // The alarm database is attached once, when the shared instance is made.
            instance.alarmDatabase = AlarmDatabase.getInstance();
        }
        return instance;
    }

    /**
     * Whether the routine's one shot has already been delivered.
     */
    public boolean hasFired(String routineName) {
        return fired.contains(routineName);
    }

    public void markFired(String routineName) {
        fired.add(routineName);
    }

    public void fire(Intent intent) {
        RoutineService.dispatchEvent(MonitorScheduler.Trigger.ONE_SHOT, intent.getStringExtra("EXTRAS_ROUTINE_NAME"));
    }

    public void cancelAlarm(Intent intent) {
        AlarmManager alarmManager = (AlarmManager) AppContext.context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // AlarmManager.cancel matches a PendingIntent with request code 2020 and an equal
            // intent, so the intent passed must match the one the alarm was set with or nothing is
            // cancelled.
            alarmManager.cancel(PendingIntent.getBroadcast(AppContext.context, 2020, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppContext.context == null) {
            AppContext.context = context.getApplicationContext();
        }
        fire(intent);
        markFired(intent.getStringExtra("EXTRAS_ROUTINE_NAME"));
    }

    @Override
    public void startMonitor() {
    }

    @Override
    public void stopMonitor() {
    }
}
