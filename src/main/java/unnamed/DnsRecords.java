/*
 * One static factory that returns a new DnsRecord for the given values.
 */
package unnamed;

/** Makes DNS questions. */
public final class DnsRecords {

    public static DnsRecord create(String name, DnsType type, DnsClass recordClass, boolean unique) {
        return new DnsRecord(name, type, recordClass, unique);
    }
}
