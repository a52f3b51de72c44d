/*
 * Holds a record's name, type, class and uniqueness, shared by questions and by the DnsRecordEntry
 * answers that extend it.
 */
package unnamed;

/** A DNS entry: a question, or (as DnsRecordEntry) an answer with a time to live. */
public class DnsRecord {
    public final String name;
    public final DnsType type;
    public final DnsClass recordClass;
    public final boolean unique;

    public DnsRecord(String name, DnsType type, DnsClass recordClass, boolean unique) {
        this.name = name;
        this.type = type;
        this.recordClass = recordClass;
        this.unique = unique;
    }

    public String getName() {
        return name;
    }

    public DnsClass getRecordClass() {
        return recordClass;
    }

    /** A question for any type is answered by a record of every type. */
    public boolean isSameType(DnsRecord other) {
        // Not symmetric: only this record's TYPE_ANY matches any type, not the other record's.
        return type == other.type || type == DnsType.TYPE_ANY;
    }

    public boolean isExpired(long now) {
        // A question never expires; DnsRecordEntry overrides this with its TTL.
        return false;
    }
}
