/*
 * Listens for the same CONNECTIVITY_CHANGE broadcast as the Off receiver, differing only in
 * passing the INTENSIVE_DATA_TRANSFER_ON trigger.
 */
package unnamed;

import android.content.Intent;

public class IntensiveDataTransferOnReceiver extends IntentReceiver {
    public static final class Holder {
        public static final IntensiveDataTransferOnReceiver INSTANCE = new IntensiveDataTransferOnReceiver();
    }

    public IntensiveDataTransferOnReceiver() {
        super(MonitorScheduler.Trigger.INTENSIVE_DATA_TRANSFER_ON, "android.net.conn.CONNECTIVITY_CHANGE");
    }
}
