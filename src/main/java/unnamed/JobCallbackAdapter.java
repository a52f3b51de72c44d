package unnamed;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.List;

/**
 * Forwards each result to the routine manager, then ends the job.
 */
@TargetApi(26)
public class JobCallbackAdapter implements ResultCallback {

    public final JobParameters jobParameters;
    public final JobService jobService;

    public JobCallbackAdapter(JobParameters jobParameters, JobService jobService) {
        this.jobParameters = jobParameters;
        this.jobService = jobService;
    }

    @Override
    public void registerOrUpdateRoutine(FailureReason failureReason) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.registerOrUpdateRoutine(failureReason);
        // false tells JobScheduler not to reschedule. Every callback here ends the job this way
        // after forwarding.
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void cancelJobs() {
        RoutineManagerImpl.InstanceHolder.INSTANCE.cancelJobs();
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void cancelAlarms() {
        // Starting only cancels alarms; the job is still finished at once.
        RoutineManagerImpl.InstanceHolder.INSTANCE.cancelAlarms();
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void resetRoutines() {
        RoutineManagerImpl.InstanceHolder.INSTANCE.resetRoutines();
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void dispatchAlarm(int code) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.dispatchAlarm(code);
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void performTasksForEvent(MonitorScheduler.Trigger trigger, String eventFilter) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.performTasksForEvent(trigger, eventFilter);
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void removeRoutine(String messageId) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.removeRoutine(messageId);
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void removeRoutines(List<String> messageIds) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.removeRoutines(messageIds);
        jobService.jobFinished(jobParameters, false);
    }
}
