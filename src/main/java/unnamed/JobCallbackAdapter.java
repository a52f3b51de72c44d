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
    public void onFailure(FailureReason failureReason) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.registerOrUpdateRoutine2(failureReason);
        // false tells JobScheduler not to reschedule. Every callback here ends the job this way
        // after forwarding.
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void onCancel() {
        RoutineManagerImpl.InstanceHolder.INSTANCE.cancelJobs();
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void onStart() {
        // Starting only cancels alarms; the job is still finished at once.
        RoutineManagerImpl.InstanceHolder.INSTANCE.cancelAlarms();
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void onSuccess() {
        RoutineManagerImpl.InstanceHolder.INSTANCE.resetRoutines();
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void onCode(int code) {
        // This one goes to RoutineManagerCore, not RoutineManagerImpl like the rest.
        RoutineManagerCore.InstanceHolder.INSTANCE.reportUserInteraction(code);
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void onRecord(Routine.Trigger trigger, String eventFilter) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.performTasksForEvent2(trigger, eventFilter);
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void onMessage(String messageId) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.removeRoutine(messageId);
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void onList(List<String> messageIds) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.removeRoutines(messageIds);
        jobService.jobFinished(jobParameters, false);
    }
}
