/*
 * Answers permission checks through PermissionChecker and reduces its results to PackageManager's
 * two values.
 */
package unnamed;

import android.content.pm.PackageManager;

import androidx.core.content.PermissionChecker;

/**
 * For apps targeting API 22 or lower on API 23+: the permission is granted at install, so the
 * app-op decides.
 */
public class LegacyPermissionSource implements PermissionSource {
    @Override
    public int checkPermission(String permission) {
        // Before the app context is set, every permission reads as denied.
        if (AppContext.context == null) {
            return PackageManager.PERMISSION_DENIED;
        }
        // Any result other than granted, including an app-op refusal, maps to denied.
        return PermissionChecker.checkSelfPermission(AppContext.context, permission) == PermissionChecker.PERMISSION_GRANTED
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }
}
