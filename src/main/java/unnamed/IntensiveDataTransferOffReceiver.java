/*
 * A single receiver, created once through Holder, that maps the CONNECTIVITY_CHANGE broadcast to
 * the INTENSIVE_DATA_TRANSFER_OFF trigger through IntentReceiver.
 */
package unnamed;

import android.content.Intent;

public class IntensiveDataTransferOffReceiver extends IntentReceiver {
    public static final class Holder {
        public static final IntensiveDataTransferOffReceiver INSTANCE = new IntensiveDataTransferOffReceiver();
    }

    public IntensiveDataTransferOffReceiver() {
        super(MonitorScheduler.Trigger.INTENSIVE_DATA_TRANSFER_OFF, "android.net.conn.CONNECTIVITY_CHANGE");
    }
}
