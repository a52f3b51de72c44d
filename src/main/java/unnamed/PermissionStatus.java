/*
 * Answers whether the app holds network-state, phone-state and location permissions, passing each
 * check to a permission source chosen once at construction. The constructor also writes the app's
 * target SDK into the shared TargetSdk.version when an app context exists.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

public class PermissionStatus {
  /**
   * Holds a lazily built shared instance, which the JVM creates on first access to this holder
   * class.
   */
  public static final class InstanceHolder {

    public static final PermissionStatus instance = new PermissionStatus();
  }

  @NonNull public final PermissionSource permissionHelper;

  /**
   * A TargetSdk.version of -1 always selects the default source. Target 22 on an API 23 device
   * picks the legacy source, while target 23 picks the default one.
   */
  public PermissionStatus() {
    if (AppContext.context != null) {
      TargetSdk.version = AppContext.context.getApplicationContext().getApplicationInfo().targetSdkVersion;
    }
    // apps targeting API 22 or lower on API 23+ need the legacy permission check
    permissionHelper = TargetSdk.version != -1
                        && TargetSdk.version <=
                            Build.VERSION_CODES.LOLLIPOP_MR1
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? new LegacyPermissionSource()
                    : new DefaultPermissionSource();
  }

  public boolean hasNetworkStatePermission() {
    return permissionHelper.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE) ==
        PackageManager.PERMISSION_GRANTED;
  }

  public boolean hasPhoneStatePermission() {
    return permissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE) ==
        PackageManager.PERMISSION_GRANTED;
  }

  /**
   * True if fine location is granted, or else if coarse is; the coarse check runs only when fine
   * is denied.
   */
  public boolean hasLocationPermission() {
    return (hasFineLocationPermission() || permissionHelper.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED);
  }

  public boolean hasFineLocationPermission() {
    return permissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED;
  }
}
