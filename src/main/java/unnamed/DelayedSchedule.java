/*
 * A RoutineSchedule holding a start event, a delay and the events still required, all fixed at
 * construction.
 */
package unnamed;

import java.util.List;

/**
 * Runs delay ms after event, once the events to wait for hold.
 */
public class DelayedSchedule extends RoutineSchedule {
    public final MonitorScheduler.Trigger event;
    public final long delay;
    public final List<MonitorScheduler.Trigger> eventsToWaitFor;

    public DelayedSchedule(MonitorScheduler.Trigger event, long delay, List<MonitorScheduler.Trigger> eventsToWaitFor) {
        this.event = event;
        this.delay = delay;
        // The list is kept as passed rather than copied, so later changes by the caller show here.
        this.eventsToWaitFor = eventsToWaitFor;
    }
}
