/*
 * A static check on the config's report_url and the stored time of the last report.
 */
package unnamed;

/**
 * A report is due when the config names a report_url and the last one is a period old.
 */
public class ScheduleDecider {
    public static boolean shouldSchedule(ServerConfig config, ScheduleConfig schedule) {
        if (config.settings.object.optString("report_url", "").isEmpty()) {
            return false;
        }
        long last = DeviceInfoSource.Holder.INSTANCE.getPreferences().getLong("last_report", 0L);
        // With no last_report stored, last is 0, so any period has passed and a report is due.
        return System.currentTimeMillis() - last >= schedule.frequency.period;
    }
}
