/*
 * The codes are the DNS wire values 1 and 255, which DnsOutgoing writes.
 */
package unnamed;

/** DNS record classes and their wire codes; CLASS_ANY matches every class. */
public enum DnsClass {
    CLASS_IN(1), CLASS_ANY(255);

    public final int code;

    DnsClass(int code) {
        this.code = code;
    }

    public boolean matches(DnsClass other) {
        // Symmetric: either side being CLASS_ANY is a match.
        return this == CLASS_ANY || other == CLASS_ANY || this == other;
    }
}
