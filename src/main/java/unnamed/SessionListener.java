/*
 * Two callbacks: one for a state added and one for a state changed.
 */
package unnamed;

/**
 * Gets Session's notifyObserversState* events.
 */
public interface SessionListener {
    void onStateAdded(StateEvent event);

    void onStateChanged(StateEvent event);
}
