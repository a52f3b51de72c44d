/*
 * Runnable that calls ReportTask.send. Only when the send succeeds does it store the current time
 * as last_report in the device info preferences.
 */
package unnamed;

/**
 * Sends the report and, when it went through, remembers when.
 */
public class ReportRunnable implements Runnable {
    public final ReportTask task;
    public final ScheduleConfig.ScheduleConfigBuilder schedule;

    public ReportRunnable(ReportTask task, ScheduleConfig.ScheduleConfigBuilder schedule) {
        this.task = task;
        this.schedule = schedule;
    }

    @Override
    public void run() {
        if (task.send()) {
            // apply saves in the background, so run does not wait for the write.
            DeviceInfoSource.Holder.INSTANCE.getPreferences().edit().putLong("last_report", System.currentTimeMillis()).apply();
        }
    }
}
