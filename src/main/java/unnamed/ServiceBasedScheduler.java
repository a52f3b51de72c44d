package unnamed;

/**
 * Marker for monitors whose state a refresh of the base routines reads again.
 */
public interface ServiceBasedScheduler {
}
