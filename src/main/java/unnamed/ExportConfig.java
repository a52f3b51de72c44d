/*
 * Carries a CTCP event unchanged to CtcpEvent, with one constructor for a user target and one for
 * a channel.
 */
package unnamed;

/**
 * CTCP USERINFO request.
 */
public class ExportConfig extends CtcpEvent {
  public ExportConfig(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
    super(session, user, target, command, message);
  }

  public ExportConfig(Session session, ConnectionHolder user, Package channel, String command, String message) {
    super(session, user, channel, command, message);
  }
}
