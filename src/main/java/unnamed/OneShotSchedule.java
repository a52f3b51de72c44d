/*
 * Passes the event, the delay and the triggers to wait for straight to DelayedSchedule.
 */
package unnamed;

import java.util.List;

public class OneShotSchedule extends DelayedSchedule {
    public OneShotSchedule(MonitorScheduler.Trigger event, long delay, List<MonitorScheduler.Trigger> eventsToWaitFor) {
        super(event, delay, eventsToWaitFor);
    }
}
