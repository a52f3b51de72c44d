package unnamed;

/**
 * Marker for monitors that fire on time (alarms, timers) rather than on system events.
 */
public interface TimeBased {
}
