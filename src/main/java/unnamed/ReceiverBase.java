/*
 * Abstract base that maps startMonitor to startListening and stopMonitor to stopListening.
 */
package unnamed;

/**
 * A trigger monitor that listens while started.
 */
public abstract class ReceiverBase implements EventMonitor, ScheduleListener, ServiceScheduler {
    @Override
    public void startMonitor() {
        startListening();
    }

    @Override
    public void stopMonitor() {
        stopListening();
    }
}
