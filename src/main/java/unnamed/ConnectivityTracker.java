/*
 * Gives -1 without the network-state permission, the same value ConnectionEvaluator uses for no
 * network; the constructor's second argument is ignored.
 */
package unnamed;

/**
 * Reads the network type for a speed test, when the network-state permission allows.
 */
public class ConnectivityTracker {
    public final PermissionStatus permissions;

    public ConnectivityTracker(PermissionStatus permissions, Object unused) {
        this.permissions = permissions;
    }

    public int getNetworkType() {
        return permissions.hasNetworkStatePermission() ? new ConnectionEvaluator(AppContext.context).getNetworkType() : -1;
    }
}
