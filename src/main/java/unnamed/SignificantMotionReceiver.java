/*
 * Turns the one-shot significant-motion sensor into a continuous event source. startMonitor sets
 * listening and arms the trigger sensor. Each trigger dispatches SIGNIFICANT_MOTION to
 * RoutineService and arms the sensor again while listening holds. stopMonitor clears listening and
 * cancels the request.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import com.opensignal.datacollection.routines.RoutineService;

/**
 * Fires SIGNIFICANT_MOTION from the significant-motion trigger sensor, re-armed after each event.
 */
public class SignificantMotionReceiver implements EventMonitor {
    public static SignificantMotionReceiver instance;
    /**
     * Set by startMonitor and cleared by stopMonitor; onTrigger reads it to decide whether to
     * re-arm.
     */
    public boolean listening;

    public static synchronized SignificantMotionReceiver getInstance() {
        if (instance == null) {
            instance = new SignificantMotionReceiver();
        }
        return instance;
    }

    public final TriggerEventListener listener = new TriggerEventListener() {
        @Override
        public void onTrigger(TriggerEvent event) {
            RoutineService.dispatchEvent(MonitorScheduler.Trigger.SIGNIFICANT_MOTION, null);
            // Android cancels a trigger sensor request after it fires, so it has to be requested
            // again. Checking listening first keeps a trigger that lands after stopMonitor from
            // re-arming the sensor.
            if (listening) {
                request(true);
            }
        }
    };

    /**
     * Without a sensor manager or a significant-motion sensor this returns silently, so on such
     * devices start and stop do nothing and no event is ever dispatched.
     */
    private void request(boolean on) {
        SensorManager manager = (SensorManager) AppContext.context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
        if (sensor == null) {
            return;
        }
        if (on) {
            manager.requestTriggerSensor(listener, sensor);
        } else {
            manager.cancelTriggerSensor(listener, sensor);
        }
    }

    @Override
    public void startMonitor() {
        listening = true;
        request(true);
    }

    @Override
    public void stopMonitor() {
        listening = false;
        request(false);
    }
}
