/*
 * Adds a repeat period to DelayedSchedule's event, initial delay and triggers to wait for; the
 * period is only stored here.
 */
package unnamed;

import java.util.List;

public class PeriodicSchedule extends DelayedSchedule {
    public final long period;

    public PeriodicSchedule(MonitorScheduler.Trigger event, long delay, long period, List<MonitorScheduler.Trigger> eventsToWaitFor) {
        super(event, delay, eventsToWaitFor);
        this.period = period;
    }
}
