/*
 * Event object tying a channel (typed as Package) to its parsed modes and the session they came
 * from.
 */
package unnamed;

/**
 * A channel's modes, changed or replied (324).
 */
public class ModeEvent {
    public Session session;
    public Package channel;
    public ModeString modes;

    public ModeEvent(Session session, Package channel, ModeString modes) {
        this.session = session;
        this.channel = channel;
        this.modes = modes;
    }
}
