/*
 * When the bound service connects, passes the application context and its binder to
 * ServiceInterfaceFactory.create and stores the result in the static
 * BoundServiceHolder.serviceInterface; disconnection leaves that field unchanged.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class MeasurementServiceConnection implements ServiceConnection {
    public MeasurementServiceConnection() {
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BoundServiceHolder.serviceInterface = ServiceInterfaceFactory.create(Clock.getApplicationContext(), iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
