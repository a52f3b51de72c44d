/*
 * One answer type serves A, AAAA, SRV and TXT: the static factories set the type and fill only
 * that type's data field, and data() writes whichever field the type uses. Every entry is class IN
 * and unique, with a lifetime of ttl seconds counted from created milliseconds.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/** A DNS answer: an address (A/AAAA), a service's port and target host (SRV) or its text (TXT). */
public class DnsRecordEntry extends DnsRecord {
    public final int ttl;
    public final long created;
    public InetAddress address;
    public int port;
    public String target;
    public byte[] text;

    public DnsRecordEntry(String name, DnsType type, int ttl, long created) {
        super(name, type, DnsClass.CLASS_IN, true);
        this.ttl = ttl;
        this.created = created;
    }

    public static DnsRecordEntry address(String host, InetAddress address, int ttl, long created) {
        // A 4-byte address makes an A record; anything else, such as 16 bytes for IPv6, makes
        // AAAA.
        DnsRecordEntry entry = new DnsRecordEntry(host, address.getAddress().length == 4 ? DnsType.TYPE_A : DnsType.TYPE_AAAA, ttl, created);
        entry.address = address;
        return entry;
    }

    public static DnsRecordEntry service(String name, int port, String target, int ttl, long created) {
        DnsRecordEntry entry = new DnsRecordEntry(name, DnsType.TYPE_SRV, ttl, created);
        entry.port = port;
        entry.target = target;
        return entry;
    }

    public static DnsRecordEntry text(String name, byte[] text, int ttl, long created) {
        DnsRecordEntry entry = new DnsRecordEntry(name, DnsType.TYPE_TXT, ttl, created);
        entry.text = text;
        return entry;
    }

    @Override
    public boolean isExpired(long now) {
        // An entry created at 1000 with ttl 10 is expired from now 11000 on, so a ttl of 0 is
        // expired at once.
        return now >= created + ttl * 1000L;
    }

    /** The record's data as it goes on the wire. */
    public byte[] data() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (type == DnsType.TYPE_SRV) {
            // SRV data is priority 0, weight 0, the port, then the target name, written as
            // DnsOutgoing writes names.
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(port);
            DnsOutgoing.writeName(out, target);
        } else if (type == DnsType.TYPE_TXT) {
            // TXT bytes go out exactly as stored, with no framing added here.
            out.write(text);
        } else {
            // Any other type writes the raw address bytes.
            out.write(address.getAddress());
        }
        return bytes.toByteArray();
    }
}
