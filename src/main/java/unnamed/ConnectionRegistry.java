/*
 * Tracks live connection entries and starts a daemon thread for each one, so open connections
 * never keep the process from exiting.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The open connections of a BaseHttpServer, each served on its own thread.
 */
public class ConnectionRegistry {
    /**
     * The list is synchronized because entries remove themselves from their own threads.
     */
    public final List<ConnectionEntry> clients = Collections.synchronizedList(new ArrayList<ConnectionEntry>());

    public void add(ConnectionEntry entry) {
        clients.add(entry);
        Thread thread = new Thread(entry, "HttpServer request");
        thread.setDaemon(true);
        thread.start();
    }

    public void remove(ConnectionEntry entry) {
        clients.remove(entry);
    }
}
