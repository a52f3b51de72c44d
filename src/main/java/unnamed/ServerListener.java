/*
 * One callback per kind of line the connection parses. Handlers get the line's parts already
 * split, with who as a Descriptor for the sender and channel or nick names as plain strings.
 */
package unnamed;

/**
 * What the connection calls for each line it reads from the server.
 */
public interface ServerListener {
    void handleReply(int replyno, String prefix, String suffix);

    void retryNick(int errno, String text);

    void handlePrivmsg(String dstNick, Descriptor who, String message);

    void handleNotice(String dstNick, Descriptor who, String message);

    void handleChannelJoin(String chname, Descriptor who);

    void handlePart(String channel, Descriptor who, String message);

    void handleKick(String channel, Descriptor who, String kicked, String message);

    void handleQuit(Descriptor who, String message);

    void handleNickChange(Descriptor who, String newNick);

    /**
     * Mode changes arrive already parsed into a ModeString.
     */
    void handleModes(String channel, Descriptor who, ModeString modeString);

    /** A TOPIC command: the channel, who set it and the new topic. */
    void handleTopic(String channel, Descriptor who, String topic);
}
