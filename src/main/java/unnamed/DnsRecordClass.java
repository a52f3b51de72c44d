/*
 * Aliases of the two DnsClass constants, the very same objects.
 */
package unnamed;

/** The record classes a lookup of cached records can ask for. */
public final class DnsRecordClass {
    public static final DnsClass CLASS_ANY = DnsClass.CLASS_ANY;
    public static final DnsClass CLASS_IN = DnsClass.CLASS_IN;
}
