/*
 * A DelayedRoutine fixed to the PERIODIC trigger, keeping the repeat interval beside the base's
 * name and delay.
 */
package unnamed;

/**
 * A routine run every interval ms after a first delay.
 */
public class TimedRoutine extends DelayedRoutine {
    public final long interval;

    public TimedRoutine(String name, long delay, long interval) {
        super(name, delay, MonitorScheduler.Trigger.PERIODIC);
        this.interval = interval;
    }
}
