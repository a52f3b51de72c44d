/*
 * Sensor measurement of the pressure sensor, stored in the PRESSURE and PRESSURE_ACC columns.
 */
package unnamed;

import android.hardware.Sensor;

public class PressureMeasurement extends SensorMeasurement {
    public PressureMeasurement() {
        super(MeasurementType.PRESSURE, Sensor.TYPE_PRESSURE, ReadingColumn.PRESSURE, ReadingColumn.PRESSURE_ACC);
    }
}
