/*
 * One-shot task that records the active network's type in a new WifiStatus, or -1 when there is no
 * active network. finish is called on each of these paths.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;

public class WifiOnOffTask extends CheckTaskBase implements CheckTask {
    public WifiStatus wifiStatus;

    public WifiOnOffTask() {
    }

    @Override
    public void configure(RoutineInstruction instruction) {
        wifiStatus = new WifiStatus();
        // Above API 22, a missing network-state permission finishes the task and leaves the status
        // type unset.
        if (Build.VERSION.SDK_INT > 22) {
            PermissionStatus permissionChecker = PermissionStatus.InstanceHolder.instance;
            if (!permissionChecker.hasNetworkStatePermission()) {
                finish();
                return;
            }
        }
        ConnectivityManager manager = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            wifiStatus.setType(networkInfo.getType());
        } else {
            wifiStatus.setType(-1);
        }
        finish();

    }

    @NonNull
    @Override
    public MeasurementType getType() {
        return MeasurementType.WIFI_ON_OFF;
    }

    @Override
    public ContentValuesProvider getSingleResult() {
        // finish is called again whenever the result is read.
        finish();
        return wifiStatus;
    }

    @Override
    public int getResultCount() {
        // Reports zero results even though getSingleResult returns the status.
        return 0;
    }
}
