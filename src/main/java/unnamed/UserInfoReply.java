/*
 * A CTCP USERINFO reply event, built for either a channel or a direct target, with every argument
 * passed on to CtcpEvent.
 */
package unnamed;

/**
 * CTCP USERINFO reply.
 */
public class UserInfoReply extends CtcpEvent {
    public UserInfoReply(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public UserInfoReply(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
