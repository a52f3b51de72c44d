package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The proximity sensor's distance and accuracy from the first event it gives once the measurement
 * runs; without the sensor it finishes without a result.
 */
public class ProximityMeasurement extends RecordMeasurement implements SensorEventListener {
    public ProximityMeasurement() {
        super(MeasurementType.PROXIMITY);
    }

    public SensorManager sensorManager() {
        return (SensorManager) AppContext.context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void configure(RoutineInstruction instruction) {
        Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor == null || !sensorManager().registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
            super.configure(instruction);
        }
    }

    /**
     * Nothing is read at once: the distance comes with the sensor's event.
     */
    @Override
    public ContentValuesProvider measure() {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        sensorManager().unregisterListener(this);
        ProximitySensorFactory proximity = new ProximitySensorFactory();
        proximity.value = event.values[0];
        proximity.accuracy = (float) event.accuracy;
        result = proximity;
        finish();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
