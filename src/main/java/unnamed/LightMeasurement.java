/*
 * Light sensor readings and their accuracy go to the LIGHT and LIGHT_ACC columns.
 */
package unnamed;

import android.hardware.Sensor;

public class LightMeasurement extends SensorMeasurement {
    public LightMeasurement() {
        super(MeasurementType.LIGHT, Sensor.TYPE_LIGHT, ReadingColumn.LIGHT, ReadingColumn.LIGHT_ACC);
    }
}
