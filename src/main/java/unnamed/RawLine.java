/*
 * Mutable holder of one numeric reply and the Session it came from. All fields are public and are
 * set by the constructor.
 */
package unnamed;

/**
 * A numeric reply as received: code, the parameters before the last one, and the last one.
 */
public class RawLine {
    public Session session;
    public int code;
    public String prefix;
    public String suffix;

    public RawLine(Session session, int code, String prefix, String suffix) {
        this.session = session;
        this.code = code;
        this.prefix = prefix;
        this.suffix = suffix;
    }
}
