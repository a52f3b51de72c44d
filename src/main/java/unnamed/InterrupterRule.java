/*
 * Pairs one pausing trigger with the triggers that end the pause; both references are final, and
 * the list is kept as given rather than copied.
 */
package unnamed;

import java.util.List;

/**
 * The routine pauses on interrupter and resumes on any of the uninterrupters.
 */
public class InterrupterRule {
    public final MonitorScheduler.Trigger interrupter;
    public final List<MonitorScheduler.Trigger> uninterrupters;

    public InterrupterRule(MonitorScheduler.Trigger interrupter, List<MonitorScheduler.Trigger> uninterrupters) {
        this.interrupter = interrupter;
        this.uninterrupters = uninterrupters;
    }
}
