/*
 * Network callbacks. NetworkReceiverListener forwards both to an event bus, each under its own
 * event name.
 */
package unnamed;

public interface NetworkListener {
    void onNetworkChanged(NetworkInfo networkInfo);

    void onNetworkDetected(NetworkInfo networkInfo);
}
