/*
 * Keeps a routine repeating through JobScheduler. schedule builds a job, keyed by the hash of the
 * routine name, that carries the name and interval. onStartJob queues the next job at once and
 * then runs the PERIODIC event on MeasurementExecutor. cancel removes the pending job by the same
 * key.
 */
package com.opensignal.datacollection.schedules.timebased;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import unnamed.JobCallbackAdapter;
import unnamed.MeasurementExecutor;
import unnamed.MonitorScheduler;
import unnamed.TimedRoutine;

/**
 * Runs a sub-minute periodic routine as a job that schedules its next run when it starts.
 */
@TargetApi(26)
public class PeriodicJobService extends JobService {

    public static void cancel(Context context, TimedRoutine routine) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler != null) {
            scheduler.cancel(routine.name.hashCode());
        }
    }

    public static void schedule(Context context, TimedRoutine routine) {
        schedule(context, routine.name, routine.interval);
    }

    public static void schedule(Context context, String name, long interval) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("EXTRAS_ROUTINE_NAME", name);
        extras.putLong("EXTRAS_INTERVAL", interval);
        // The same name gives the same job id, so scheduling again replaces the pending job. The
        // job may run anywhere from interval to twice interval after scheduling: 30000 ms gives 30
        // to 60 seconds.
        JobInfo job = new JobInfo.Builder(name.hashCode(), new ComponentName(context, PeriodicJobService.class))
                .setMinimumLatency(interval)
                .setOverrideDeadline(interval * 2)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler != null) {
            scheduler.schedule(job);
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        final String name = params.getExtras().getString("EXTRAS_ROUTINE_NAME");
        // Rescheduling first keeps the chain going even if the work below fails.
        schedule(this, name, params.getExtras().getLong("EXTRAS_INTERVAL"));
        final JobCallbackAdapter callback = new JobCallbackAdapter(params, this);
        MeasurementExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.performTasksForEvent(MonitorScheduler.Trigger.PERIODIC, name);
            }
        });
        // true tells the system the work goes on after this method returns, on the executor.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks the system not to reschedule a job that it stopped.
        return false;
    }
}
