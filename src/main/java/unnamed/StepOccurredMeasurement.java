/*
 * A SensorMeasurement on the step detector sensor, filling the STEP and STEP_ACC reading columns
 * under STEP_OCCURRED.
 */
package unnamed;

import android.hardware.Sensor;

/**
 * Finishes when the step detector reports a step.
 */
public class StepOccurredMeasurement extends SensorMeasurement {
    public StepOccurredMeasurement() {
        super(MeasurementType.STEP_OCCURRED, Sensor.TYPE_STEP_DETECTOR, ReadingColumn.STEP, ReadingColumn.STEP_ACC);
    }
}
