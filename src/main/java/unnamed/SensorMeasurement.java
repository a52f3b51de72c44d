/*
 * configure registers this object as a listener, and measure returns nothing. The first sensor
 * event unregisters the listener, stores value and accuracy as the result and calls finish.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * A sensor's value and accuracy from the first event it gives once the measurement runs; without
 * the sensor it finishes without a result.
 */
public class SensorMeasurement extends RecordMeasurement implements SensorEventListener {
    public final int sensorType;
    public final SensorType valueColumn;
    public final SensorType accuracyColumn;

    public SensorMeasurement(MeasurementType type, int sensorType, SensorType valueColumn, SensorType accuracyColumn) {
        super(type);
        this.sensorType = sensorType;
        this.valueColumn = valueColumn;
        this.accuracyColumn = accuracyColumn;
    }

    /**
     * Looked up from the app context on every call.
     */
    public SensorManager sensorManager() {
        return (SensorManager) AppContext.context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void configure(RoutineInstruction instruction) {
        Sensor sensor = sensorManager().getDefaultSensor(sensorType);
        // registerListener runs only when a sensor exists and returns false when it cannot
        // register. Either failure falls back to the parent configure.
        if (sensor == null || !sensorManager().registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
            super.configure(instruction);
        }
    }

    /**
     * Nothing is read at once: the value comes with the sensor's event.
     */
    @Override
    public ContentValuesProvider measure() {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Unregistering first stops later events from replacing the result after finish.
        sensorManager().unregisterListener(this);
        result = record(event);
        finish();
    }

    public ContentValuesProvider record(SensorEvent event) {
        // Only values[0] is kept. The accuracy int is stored as a float, so
        // SENSOR_STATUS_ACCURACY_HIGH, which is 3, becomes 3.0.
        return new ReadingRecord().put(valueColumn, event.values[0]).put(accuracyColumn, (float) event.accuracy);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
