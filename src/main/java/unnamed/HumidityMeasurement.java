/*
 * Passes the relative-humidity sensor type and the HUMIDITY and HUMIDITY_ACC columns to
 * SensorMeasurement under MeasurementType.HUMIDITY.
 */
package unnamed;

import android.hardware.Sensor;

public class HumidityMeasurement extends SensorMeasurement {
    public HumidityMeasurement() {
        super(MeasurementType.HUMIDITY, Sensor.TYPE_RELATIVE_HUMIDITY, ReadingColumn.HUMIDITY, ReadingColumn.HUMIDITY_ACC);
    }
}
