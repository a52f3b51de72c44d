/*
 * A single receiver, created once through Holder, that binds the PROVIDERS_CHANGED broadcast to
 * the HAS_RECENT_LOCATION trigger through IntentReceiver.
 */
package unnamed;

import android.content.Intent;

public class HasRecentLocationReceiver extends IntentReceiver {
    public static final class Holder {
        public static final HasRecentLocationReceiver INSTANCE = new HasRecentLocationReceiver();
    }

    public HasRecentLocationReceiver() {
        super(MonitorScheduler.Trigger.HAS_RECENT_LOCATION, "android.location.PROVIDERS_CHANGED");
    }
}
