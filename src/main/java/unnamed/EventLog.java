package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A test's events, one line each.
 */
public class EventLog {
    public final List<String> lines = new ArrayList<>();

    public synchronized void clear() {
        lines.clear();
    }

    public synchronized void logEvent(String name, Object detail, String snapshot) {
        lines.add(name + (detail == null ? "" : " " + detail) + " " + snapshot);
    }

    public synchronized void logError(Exception e, String snapshot) {
        lines.add("ERROR " + e + " " + snapshot);
    }

    public synchronized String dump() {
        return String.join("\n", lines);
    }
}
