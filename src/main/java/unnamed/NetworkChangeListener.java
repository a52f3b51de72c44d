/*
 * Forwards network events to NetworkMonitor.handleNetworkEvent, tagged with the event kind. A
 * change also sets the monitor's networkChanged flag before handling; a detection leaves that flag
 * alone.
 */
package unnamed;

public class NetworkChangeListener implements NetworkListener {
    public final NetworkMonitor owner;

    public NetworkChangeListener(NetworkMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onNetworkChanged(NetworkInfo event) {
        NetworkMonitor owner = this.owner;
        owner.networkChanged = true;
        NetworkMonitor.handleNetworkEvent(owner, event, "NETWORK_CHANGED");
    }

    @Override
    public void onNetworkDetected(NetworkInfo event) {
        NetworkMonitor.handleNetworkEvent(this.owner, event, "NETWORK_DETECTED");
    }
}
