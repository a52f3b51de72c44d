package unnamed;

/**
 * Adds no members to Source; it only gives a distinct type.
 */
public interface ValueSource<T> extends Source<T> {
}
