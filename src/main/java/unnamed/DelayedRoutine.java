/*
 * A named ScheduledRoutine for a trigger, plus a delay fixed at construction.
 */
package unnamed;

public class DelayedRoutine extends ScheduledRoutine {
    public final long delay;

    public DelayedRoutine(String name, long delay, MonitorScheduler.Trigger trigger) {
        super(name, trigger);
        this.delay = delay;
    }
}
