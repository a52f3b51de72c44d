/*
 * Holds one routine's definition in final fields set once by the constructor; the lists are kept
 * as passed in, not copied, and toString shows only the name and measurements.
 */
package unnamed;

import java.util.List;

/**
 * A routine: its name, schedule, interrupters and the measurements it runs.
 */
public class Routine {
    public final String name;
    public final RoutineSchedule schedule;
    public final List<InterrupterRule> interrupters;
    public final List<MeasurementType> measurements;
    /**
     * Written by RoutineDatabase into every measurement row of the routine as SAVE 1 or 0.
     */
    public final boolean save;

    public Routine(String name, RoutineSchedule schedule, List<InterrupterRule> interrupters, List<MeasurementType> measurements, boolean save) {
        this.name = name;
        this.schedule = schedule;
        this.interrupters = interrupters;
        this.measurements = measurements;
        this.save = save;
    }

    @Override
    public String toString() {
        return "Routine{" + name + ", " + measurements + "}";
    }
}
