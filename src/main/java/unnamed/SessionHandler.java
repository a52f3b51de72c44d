/*
 * A single callback that takes one SessionSignal.
 */
package unnamed;

/**
 * Gets Session's notifySessionHandlersSignal signals.
 */
public interface SessionHandler {
    void onSignal(SessionSignal event);
}
