/*
 * Contract for a measurement: configured by a routine instruction, it reports its type and its
 * result count.
 */
package unnamed;

/**
 * A measurement run by the routines.
 */
public interface Measurement {
    void configure(RoutineInstruction instruction);

    MeasurementType getType();

    int getResultCount();
}
