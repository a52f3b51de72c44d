package unnamed;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.opensignal.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

/**
 * Reports whether intensive data transfer is on or off.
 */
public class IntensiveTransferSource implements ContentValuesProvider {
    @NonNull
    @Override
    public MonitorScheduler.Trigger getTrigger() {
        // takeSample() runs before intensive is read, on every call.
        IntensiveDataTransferReceiver.takeSample();
        // The trigger follows the receiver's flag. True gives the ON trigger, and false gives the
        // OFF trigger.
        return IntensiveDataTransferReceiver.intensive.get()
                ? MonitorScheduler.Trigger.INTENSIVE_DATA_TRANSFER_ON
                : MonitorScheduler.Trigger.INTENSIVE_DATA_TRANSFER_OFF;
    }

    @Nullable
    @Override
    public ContentValues fillValues(final ContentValues contentValues) {
        // This source contributes no columns; it only supplies a trigger.
        return null;
    }
}
