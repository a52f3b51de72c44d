package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects the events sent to it, in order.
 */
public class EventBus {
    public final List<EventData> events = new CopyOnWriteArrayList<>();

    public void send(String name, EventData.Param[] params, EventData.Param[] extra) {
        events.add(new EventData(name, params, extra));
    }
}
