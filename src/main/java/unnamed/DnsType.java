package unnamed;

/** DNS record types and their wire codes. */
public enum DnsType {
    TYPE_A(1), TYPE_TXT(16), TYPE_AAAA(28), TYPE_SRV(33), TYPE_ANY(255);

    public final int code;

    DnsType(int code) {
        this.code = code;
    }
}
