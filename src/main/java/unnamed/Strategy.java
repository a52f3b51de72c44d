package unnamed;

/**
 * Marks a session's nick-retry strategy.
 */
public interface Strategy {
}
