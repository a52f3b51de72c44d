/*
 * Copies one flag from the server settings; when the use_job_service key is missing, the current
 * value is passed as the fallback.
 */
package unnamed;

/**
 * Applies a loaded config's scheduler settings.
 */
public class ConfigApplier {
    public static void apply(ServerConfig config) {
        SchedulerConfig.jobService = config.settings.getBooleanOr("use_job_service", SchedulerConfig.jobService);
    }
}
