package unnamed;

/**
 * Adds no methods to TimeBased; serves as a distinct type name.
 */
public interface TimeBasedMonitor extends TimeBased {
}
