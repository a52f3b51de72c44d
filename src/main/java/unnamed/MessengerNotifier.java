/*
 * Tells every subscribed Messenger, through CoreMeasurementListenerService.send with the code 3,
 * that a single measurement result arrived; the result itself is not passed on, and batches of
 * results are ignored.
 */
package unnamed;

import android.os.Messenger;

import com.opensignal.datacollection.measurements.CoreMeasurementListenerService;

import java.util.List;
import java.util.Set;

public class MessengerNotifier implements MeasurementResultListener {

    public final CoreMeasurementListenerService service;
    public final Set subscribers;

    public MessengerNotifier(CoreMeasurementListenerService service, Set subscribers) {
        this.service = service;
        this.subscribers = subscribers;
    }

    @Override
    public void onMeasurementResult(ContentValuesProvider result) {
        // Elements must be Messenger objects or iteration throws ClassCastException.
        for (Messenger messenger : (Set<Messenger>) this.subscribers) {
            CoreMeasurementListenerService.send(service, messenger, 3);
        }
    }

    @Override
    public void onMeasurementResults(List<ContentValuesProvider> list) {
    }
}
