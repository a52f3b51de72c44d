/*
 * Carries one measurement run for a routine, with its save flag and timing fields. The copy
 * constructor copies every field, so the copy shares the same measurement object but can be given
 * its own times and flags.
 */
package unnamed;

/**
 * One measurement to run for a routine: which, under what type, and whether to save its result.
 */
public class RoutineInstruction {
    public static RoutineInstruction EMPTY;

    public String routineName;
    public String type;
    public Measurement measurement;
    public boolean save;
    public boolean runVideo;
    public long startTime;
    public long timestamp;

    public RoutineInstruction(String name, MeasurementType measurementType, boolean save) {
        this.routineName = name;
        this.type = name;
        this.measurement = measurementType;
        this.save = save;
    }

    /**
     * routineName and type stay null here, and toString prints them as null.
     */
    public RoutineInstruction(Measurement measurement, boolean save) {
        this.measurement = measurement;
        this.save = save;
    }

    public RoutineInstruction(RoutineInstruction other) {
        routineName = other.routineName;
        type = other.type;
        measurement = other.measurement;
        save = other.save;
        runVideo = other.runVideo;
        startTime = other.startTime;
        timestamp = other.timestamp;
    }

    @Override
    public String toString() {
        // Prints the measurement's type, or null when no measurement is set.
        return "RoutineInstruction{" + routineName + ", " + type + ", " + (measurement == null ? null : measurement.getType()) + ", save=" + save + "}";
    }
}
