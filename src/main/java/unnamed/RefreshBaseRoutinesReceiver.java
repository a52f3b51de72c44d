/*
 * Singleton intent receiver that ties the REFRESH_BASE_ROUTINES trigger to
 * ACTION_MY_PACKAGE_REPLACED, which is broadcast when this app is updated.
 */
package unnamed;

import android.content.Intent;

public class RefreshBaseRoutinesReceiver extends IntentReceiver {
    public static RefreshBaseRoutinesReceiver instance;

    /**
     * synchronized keeps concurrent first calls from creating two instances.
     */
    public static synchronized RefreshBaseRoutinesReceiver getInstance() {
        if (instance == null) {
            instance = new RefreshBaseRoutinesReceiver();
        }
        return instance;
    }

    public RefreshBaseRoutinesReceiver() {
        super(MonitorScheduler.Trigger.REFRESH_BASE_ROUTINES, Intent.ACTION_MY_PACKAGE_REPLACED);
    }
}
