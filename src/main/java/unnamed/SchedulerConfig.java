/*
 * One process-wide flag. It is volatile, so a write on one thread is seen by readers on others.
 */
package unnamed;

/**
 * Whether sub-minute routines run as jobs (setting use_job_service) rather than on a Timer.
 */
public class SchedulerConfig {
    public static volatile boolean jobService;

    public static boolean useJobService() {
        return jobService;
    }
}
