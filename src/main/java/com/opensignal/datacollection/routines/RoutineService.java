/*
 * dispatchEvent is the shared entry point that receivers use to run routine tasks for a trigger on
 * MeasurementExecutor. onStartCommand wraps it for intents, and null from onBind means the service
 * can only be started, not bound.
 */
package com.opensignal.datacollection.routines;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppContext;
import unnamed.MeasurementExecutor;
import unnamed.MonitorScheduler;
import unnamed.RoutineManagerImpl;

/**
 * Hands trigger events to the routine manager, off the calling thread. Started with
 * EXTRAS_TRIGGER (and EXTRAS_ROUTINE_NAME) it does the same for an intent.
 */
public class RoutineService extends Service {

    public static void dispatchEvent(final MonitorScheduler.Trigger trigger, final String routineName) {
        MeasurementExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RoutineManagerImpl.InstanceHolder.INSTANCE.performTasksForEvent(trigger, routineName);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppContext.context == null) {
            // Filled in only if still null, so an earlier value is kept.
            AppContext.context = getApplicationContext();
        }
        if (intent != null && intent.getStringExtra("EXTRAS_TRIGGER") != null) {
            // valueOf throws IllegalArgumentException for a name that is not a Trigger constant; a
            // missing routine name is passed on as null.
            dispatchEvent(MonitorScheduler.Trigger.valueOf(intent.getStringExtra("EXTRAS_TRIGGER")), intent.getStringExtra("EXTRAS_ROUTINE_NAME"));
        }
        // The system does not recreate the service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
