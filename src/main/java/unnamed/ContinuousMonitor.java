/*
 * Implementations run between a start call and the matching stop call.
 */
package unnamed;

/**
 * A monitor that runs until stopped.
 */
public interface ContinuousMonitor {
    void start();

    void stop();
}
