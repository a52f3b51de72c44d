package unnamed;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class DefaultPermissionSource implements PermissionSource {
    @Override
    public int checkPermission(String permission) {
        if (TrialChecker.appContext == null) {
            return PackageManager.PERMISSION_DENIED;
        }
        return ContextCompat.checkSelfPermission(TrialChecker.appContext, permission);
    }
}
