/*
 * Holds Frequency, whose constants carry a period in milliseconds; DAILY is 24 hours.
 */
package unnamed;

public class TaskSchedule {
    public enum Frequency {
        DAILY(86400000L);

        public final long period;

        Frequency(long period) {
            this.period = period;
        }
    }
}
