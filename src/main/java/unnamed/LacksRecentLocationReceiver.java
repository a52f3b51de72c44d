/*
 * Rechecks LACKS_RECENT_LOCATION whenever the location providers change; Holder creates the one
 * shared instance on first use.
 */
package unnamed;

import android.content.Intent;

public class LacksRecentLocationReceiver extends IntentReceiver {
    public static final class Holder {
        public static final LacksRecentLocationReceiver INSTANCE = new LacksRecentLocationReceiver();
    }

    public LacksRecentLocationReceiver() {
        super(MonitorScheduler.Trigger.LACKS_RECENT_LOCATION, "android.location.PROVIDERS_CHANGED");
    }
}
