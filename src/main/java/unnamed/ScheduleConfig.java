/*
 * Holds the report frequency, read from a builder once at construction; getDefault builds one with
 * DAILY.
 */
package unnamed;

/**
 * How often the report is sent.
 */
public class ScheduleConfig {
    public final TaskSchedule.Frequency frequency;

    public ScheduleConfig(ScheduleConfigBuilder builder) {
        // Later changes to the builder do not reach this config.
        frequency = builder.frequency;
    }

    public static ScheduleConfig getDefault() {
        ScheduleConfigBuilder builder = new ScheduleConfigBuilder();
        builder.frequency = TaskSchedule.Frequency.DAILY;
        return new ScheduleConfig(builder);
    }

    public static class ScheduleConfigBuilder {
        public TaskSchedule.Frequency frequency;
    }
}
