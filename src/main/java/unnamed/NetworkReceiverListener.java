/*
 * Adapts NetworkListener callbacks onto a NetworkReceiver's event bus, sending them as
 * NETWORK_CHANGED or NETWORK_DETECTED. Each call builds fresh parameter objects and asks the
 * receiver for its parameters at send time. The receiver's reference is fixed at construction, so
 * every event from one listener lands on the same bus.
 */
package unnamed;

public class NetworkReceiverListener implements NetworkListener {
    public final NetworkReceiver receiver;

    public NetworkReceiverListener(final NetworkReceiver networkReceiver) {
        receiver = networkReceiver;
    }

    @Override
    public void onNetworkChanged(final NetworkInfo networkInfo) {
        // Both callbacks go through notifyNetworkEvent and differ only in the event name.
        notifyNetworkEvent("NETWORK_CHANGED", networkInfo);
    }

    @Override
    public void onNetworkDetected(final NetworkInfo networkInfo) {
        notifyNetworkEvent("NETWORK_DETECTED", networkInfo);
    }

    /**
     * networkInfo must not be null, because its type and subtype are read directly. The event
     * carries TYPE and SUBTYPE plus the receiver's own parameters.
     */
    public final void notifyNetworkEvent(final String message,
                                         final NetworkInfo networkInfo) {
        final EventData.Param typeParam = new EventData.Param("TYPE", networkInfo.type);
        final EventData.Param subtypeParam = new EventData.Param("SUBTYPE", networkInfo.subtype);

        // buildParams runs on every send, so ELAPSED measures from the receiver's creation up to
        // this event, not up to the listener's creation.
        receiver.eventBus.send(message, new EventData.Param[]{ typeParam, subtypeParam }, receiver.buildParams());
    }
}
