/*
 * One callback serves every event, so listeners branch on kind and cast event to the matching
 * class.
 */
package unnamed;

/**
 * Gets a session's or a channel's IRC events. kind is the Session fire method's name without "fire"
 * ("Message", "PrivateMessage", "OwnJoin"...), or for a channel's lists the event's class name.
 */
public interface IrcListener {
    void onEvent(String kind, Object event);
}
