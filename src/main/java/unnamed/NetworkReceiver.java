/*
 * Holds an event bus and its own creation time. For example, buildParams called 1.5 seconds after
 * construction yields ELAPSED = 1500.
 */
package unnamed;

/**
 * Sends network events, with the time since it was created, on its event bus.
 */
public class NetworkReceiver {
    public final EventBus eventBus = new EventBus();
    public final long startTime = System.currentTimeMillis();

    public EventData.Param[] buildParams() {
        return new EventData.Param[]{new EventData.Param("ELAPSED", System.currentTimeMillis() - startTime)};
    }
}
