/*
 * start records the network type and stop compares the current one against it, so start must come
 * first; for example, Wi-Fi at start and -1 at stop notifies the listener.
 */
package unnamed;

/**
 * Tells its listener when the network type at stop differs from the one at start.
 */
public class ConnectionWatcher {
    public final ConnectionEvaluator evaluator;
    public final ConnectionChangeListener listener;
    public int startType;

    public ConnectionWatcher(ConnectionEvaluator evaluator, ConnectionChangeListener listener) {
        this.evaluator = evaluator;
        this.listener = listener;
    }

    public void start() {
        startType = evaluator.getNetworkType();
    }

    public void stop() {
        if (evaluator.getNetworkType() != startType) {
            listener.onConnectionChanged();
        }
    }
}
