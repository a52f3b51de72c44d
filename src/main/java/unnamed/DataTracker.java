package unnamed;

/**
 * A connection that counts the bytes passing through it.
 */
public interface DataTracker {
}
