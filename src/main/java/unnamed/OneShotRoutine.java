/*
 * Fixes the trigger to ONE_SHOT and passes name and delay to DelayedRoutine unchanged.
 */
package unnamed;

/**
 * A routine run once, delay ms after it is scheduled.
 */
public class OneShotRoutine extends DelayedRoutine {
    public OneShotRoutine(String name, long delay) {
        super(name, delay, MonitorScheduler.Trigger.ONE_SHOT);
    }
}
