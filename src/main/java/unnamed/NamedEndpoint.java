/*
 * Pairs a display name with an endpoint string. Both are fixed at construction and are not checked
 * here.
 */
package unnamed;

/**
 * A named URL to test against.
 */
public class NamedEndpoint {
    public final String name;
    public final String endpoint;

    public NamedEndpoint(String name, String endpoint) {
        this.name = name;
        this.endpoint = endpoint;
    }
}
