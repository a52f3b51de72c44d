/*
 * As with the request, one constructor covers a reply in a channel and one a reply to a user, and
 * CtcpEvent handles both.
 */
package unnamed;

/**
 * CTCP CLIENTINFO reply.
 */
public class ClientInfoReply extends CtcpEvent {
    public ClientInfoReply(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public ClientInfoReply(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
