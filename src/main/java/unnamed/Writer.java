package unnamed;

/**
 * Destination a Schema writes a message to.
 */
public interface Writer {
}
