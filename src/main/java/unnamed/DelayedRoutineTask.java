/*
 * Packages a manager, a list of routine names and an event into a Runnable that can be posted or
 * scheduled to run later.
 */
package unnamed;

import java.util.List;

/**
 * Runs the routines that were waiting for an event, once it has come.
 */
public class DelayedRoutineTask implements Runnable {
    public final RoutineManagerImpl manager;
    public final List<String> routines;
    public final MonitorScheduler.Trigger event;

    public DelayedRoutineTask(RoutineManagerImpl manager, List<String> routines, MonitorScheduler.Trigger event) {
        this.manager = manager;
        this.routines = routines;
        this.event = event;
    }

    @Override
    public void run() {
        // Routines run one after another on the calling thread in list order, each with the
        // PERIODIC trigger; an empty list does nothing.
        for (String routine : routines) {
            manager.runTimeBasedMeasurement(MonitorScheduler.Trigger.PERIODIC, routine);
        }
    }
}
