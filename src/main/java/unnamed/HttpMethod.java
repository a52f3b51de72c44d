/*
 * Standard HTTP methods, whose ordinals follow this declaration order.
 */
package unnamed;

public enum HttpMethod {
    GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH
}
