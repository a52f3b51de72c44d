/*
 * Proximity sensor measurement that builds its own record, so it passes null columns to the base.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * The proximity sensor's distance and accuracy, in the columns of {@link ProximitySensorFactory}.
 */
public class ProximityMeasurement extends SensorMeasurement {
    public ProximityMeasurement() {
        super(MeasurementType.PROXIMITY, Sensor.TYPE_PROXIMITY, null, null);
    }

    @Override
    public ContentValuesProvider record(SensorEvent event) {
        ProximitySensorFactory proximity = new ProximitySensorFactory();
        // Only values[0], the distance, is kept. The event's int accuracy is widened to float to
        // fit the factory's field.
        proximity.value = event.values[0];
        proximity.accuracy = (float) event.accuracy;
        return proximity;
    }
}
