/*
 * A plain holder pairing a Session with a raw List of INFO lines, with public mutable fields.
 */
package unnamed;

import java.util.List;

/**
 * The server's INFO lines.
 */
public class InfoEvent {
    public Session session;
    public List lines;

    public InfoEvent(Session session, List lines) {
        this.session = session;
        this.lines = lines;
    }
}
