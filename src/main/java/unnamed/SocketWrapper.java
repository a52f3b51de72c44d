/*
 * Gives access to the inner AsyncSocket that a wrapping socket sits on.
 */
package unnamed;

/**
 * A socket layered over another one.
 */
public interface SocketWrapper {
    AsyncSocket unwrap();
}
