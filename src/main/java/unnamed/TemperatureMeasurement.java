/*
 * A SensorMeasurement on the ambient temperature sensor, filling the TEMPERATURE and
 * TEMPERATURE_ACC columns.
 */
package unnamed;

import android.hardware.Sensor;

public class TemperatureMeasurement extends SensorMeasurement {
    public TemperatureMeasurement() {
        super(MeasurementType.TEMPERATURE, Sensor.TYPE_AMBIENT_TEMPERATURE, ReadingColumn.TEMPERATURE, ReadingColumn.TEMPERATURE_ACC);
    }
}
