/*
 * Pairs a routine name with the event monitor that fires it; toString shows the runtime class's
 * simple name.
 */
package unnamed;

/**
 * A routine's schedule: by default the trigger it waits for, named by its schedule.
 */
public class ScheduledRoutine {
    public final String name;
    public final EventMonitor monitor;

    public ScheduledRoutine(String schedule) {
        // The schedule text serves as both the name and a Trigger name; valueOf throws
        // IllegalArgumentException for any other text.
        this(schedule, MonitorScheduler.Trigger.valueOf(schedule));
    }

    public ScheduledRoutine(String name, EventMonitor monitor) {
        this.name = name;
        this.monitor = monitor;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + name + "}";
    }
}
