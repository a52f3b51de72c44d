/*
 * Answers permission checks against the app context, reporting PERMISSION_DENIED whenever
 * AppContext.context is not yet set, and otherwise GRANTED or DENIED from ContextCompat.
 */
package unnamed;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class DefaultPermissionSource implements PermissionSource {
    @Override
    public int checkPermission(String permission) {
        if (AppContext.context == null) {
            return PackageManager.PERMISSION_DENIED;
        }
        return ContextCompat.checkSelfPermission(AppContext.context, permission);
    }
}
