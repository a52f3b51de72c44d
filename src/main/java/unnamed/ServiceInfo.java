/*
 * onRecord builds one service from cache records. The service's SRV record sets host and port and
 * replays the cached records for that host, its TXT record sets the text, and A or AAAA records
 * for the host add addresses. Names compare ignoring case, and isAnnounced becomes true once host,
 * text and an address are all known.
 */
package unnamed;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** An mDNS service: its qualified name, then the host, port, text and addresses its records give. */
public class ServiceInfo implements RecordCallback {
    /** The cache this service's records come from. */
    public static class State {
        public DnsCache cache;
    }

    public final String qualifiedName;
    public final State state = new State();
    public boolean persistent;
    public String hostname = "";
    public int port;
    public byte[] text = new byte[0];
    public final List<InetAddress> addresses = new ArrayList<>();

    public ServiceInfo(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public String getHostname() {
        return hostname;
    }

    /** Resolved once its host, its text and an address are known. */
    public boolean isAnnounced() {
        return hostname.length() > 0 && text.length > 0 && !addresses.isEmpty();
    }

    @Override
    public synchronized void onRecord(DnsRecordCache cache, long clock, DnsRecord record) {
        if (!(record instanceof DnsRecordEntry) || record.isExpired(clock)) {
            return;
        }
        DnsRecordEntry entry = (DnsRecordEntry) record;
        if (entry.type == DnsType.TYPE_SRV && entry.name.equalsIgnoreCase(qualifiedName)) {
            // A later SRV record replaces host and port but keeps the addresses already collected.
            hostname = entry.target;
            port = entry.port;
            // Address records seen before the SRV record were ignored because hostname did not yet
            // match. Replaying the cache for the new host picks them up.
            for (DnsRecord address : cache.getAllByName(hostname)) {
                onRecord(cache, clock, address);
            }
        } else if (entry.type == DnsType.TYPE_TXT && entry.name.equalsIgnoreCase(qualifiedName)) {
            text = entry.text;
        } else if ((entry.type == DnsType.TYPE_A || entry.type == DnsType.TYPE_AAAA)
                && entry.name.equalsIgnoreCase(hostname) && !addresses.contains(entry.address)) {
            addresses.add(entry.address);
        }
    }
}
