package unnamed;

/**
 * The configuration a StreamController exposes.
 */
public interface ConfigHandle {
}
