/*
 * Holds the session and the raw text of a received message, as given, without parsing it.
 */
package unnamed;

/**
 * A message's text as received.
 */
public class MessageText {
    public Session session;
    public String text;

    public MessageText(Session session, String text) {
        this.session = session;
        this.text = text;
    }
}
