package unnamed;

/**
 * How traffic counters are read on this platform level.
 */
public interface VersionPolicy {
}
