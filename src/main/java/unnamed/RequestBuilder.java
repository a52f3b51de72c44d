/*
 * Holder class with an empty nested Builder and no members.
 */
package unnamed;

public class RequestBuilder {
    public static class Builder {
    }
}
