/*
 * Event object bundling the session, the channel (typed as Package) and the Module whose flags
 * changed.
 */
package unnamed;

/**
 * A member's operator or voice flags changed.
 */
public class MembershipChanged {
    public Session session;
    public Package channel;
    public Module member;

    public MembershipChanged(Session session, Package channel, Module member) {
        this.session = session;
        this.channel = channel;
        this.member = member;
    }
}
