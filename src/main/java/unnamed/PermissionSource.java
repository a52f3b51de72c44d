/*
 * Has a single method, so a lambda can supply the answer for any permission string.
 */
package unnamed;

/**
 * Answers PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for a permission.
 */
public interface PermissionSource {
    int checkPermission(String permission);
}
