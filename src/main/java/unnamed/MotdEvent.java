/*
 * Plain data holder for one session's message-of-the-day lines. Both fields are public and can be
 * reassigned.
 */
package unnamed;

import java.util.List;

/**
 * The server's message of the day, one entry per line.
 */
public class MotdEvent {
    public Session session;
    public List lines;

    public MotdEvent(Session session, List lines) {
        this.session = session;
        this.lines = lines;
    }
}
