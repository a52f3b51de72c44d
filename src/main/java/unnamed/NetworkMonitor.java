/*
 * Forwards a network event to the owner's event bus under the given name, with TYPE and SUBTYPE
 * parameters; networkChanged is a public flag that is never read here.
 */
package unnamed;

/**
 * Records network events and whether the network changed since it started.
 */
public class NetworkMonitor {
    public boolean networkChanged;
    public final EventBus eventBus = new EventBus();

    public static void handleNetworkEvent(NetworkMonitor owner, NetworkInfo event, String name) {
        // The third argument is null, so unlike NetworkReceiverListener no ELAPSED parameter is
        // attached.
        owner.eventBus.send(name, new EventData.Param[]{new EventData.Param("TYPE", event.type),
                new EventData.Param("SUBTYPE", event.subtype)}, null);
    }
}
