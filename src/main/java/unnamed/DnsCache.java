/*
 * Adds to DnsSender a store of received records, a list of update listeners and a label.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The mDNS records heard on the network, the listeners of their updates, and the sender of queries. */
public class DnsCache extends DnsSender {
    public final DnsRecordCache recordCache = new DnsRecordCache();
    /**
     * Copy-on-write, so listeners can be added or removed while others are being iterated.
     */
    public final List<RecordCallback> listeners = new CopyOnWriteArrayList<>();
    public final String label;

    public DnsCache(String label) {
        this.label = label;
    }
}
