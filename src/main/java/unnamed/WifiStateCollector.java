/*
 * Reads from the system WifiManager whether Wi-Fi is enabled when the task is configured, keeps
 * the result in a WifiState, and returns that state as its single result.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

public class WifiStateCollector extends CheckTaskBase implements CheckTask {
    public WifiState wifiState;

    @Override
    public void configure(@NonNull final RoutineInstruction routineInstruction) {
        final WifiManager wifiManager = (WifiManager) AppContext.context.getSystemService(Context.WIFI_SERVICE);

        wifiState = new WifiState();
        wifiState.setEnabled(wifiManager.isWifiEnabled());
        finish();
    }

    @NonNull
    @Override
    public MeasurementType getType() {
        return MeasurementType.WIFI_ON_OFF;
    }

    @Override
    public ContentValuesProvider getSingleResult() {
        // Returns null if called before configure, because wifiState is only set there.
        finish();
        return wifiState;
    }

    @Override
    public int getResultCount() {
        return 0;
    }
}
