package unnamed;

/**
 * Watches for one trigger while started.
 */
public interface EventMonitor {
    void startMonitor();

    void stopMonitor();
}
