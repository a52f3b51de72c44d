/*
 * Adapts one JobService job to the RoutineManager interface. Each method forwards its arguments
 * unchanged to the shared RoutineManagerImpl singleton, then calls jobFinished. The forwarded work
 * runs synchronously on the caller's thread, so the job is reported done only after that work
 * returns. If the forwarded call throws, jobFinished is never reached for that job.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.List;

@TargetApi(26)
public class JobCallbackAdapter implements RoutineManager {

    public final JobParameters jobParameters;
    public final JobService jobService;

    public JobCallbackAdapter(JobParameters jobParameters, JobService jobService) {
        this.jobParameters = jobParameters;
        this.jobService = jobService;
    }

    @Override
    public void registerOrUpdateRoutine(Routine routine) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.registerOrUpdateRoutine(routine);
        // Passing false tells the scheduler not to reschedule this job. The same pattern is
        // repeated in every method below.
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void cancelJobs() {
        RoutineManagerImpl.InstanceHolder.INSTANCE.cancelJobs();
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void cancelAlarms() {
        RoutineManagerImpl.InstanceHolder.INSTANCE.cancelAlarms();
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void resetRoutines() {
        RoutineManagerImpl.InstanceHolder.INSTANCE.resetRoutines();
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void saveUserInteraction(int code) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.saveUserInteraction(code);
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void performTasksForEvent(MonitorScheduler.Trigger trigger, String routineName) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.performTasksForEvent(trigger, routineName);
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void removeRoutine(String routineName) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.removeRoutine(routineName);
        jobService.jobFinished(jobParameters, false);
    }

    @Override
    public void removeRoutines(List<String> routineNames) {
        RoutineManagerImpl.InstanceHolder.INSTANCE.removeRoutines(routineNames);
        jobService.jobFinished(jobParameters, false);
    }
}
