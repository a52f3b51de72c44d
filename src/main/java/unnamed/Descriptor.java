/*
 * Splits an IRC prefix once, in the constructor, on its first '!' and '@', into public fields.
 */
package unnamed;

/**
 * A message prefix "nick!user@host" taken apart. A prefix without '!' (a server) is all name.
 */
public class Descriptor {
    public String name;
    public String user;
    public String host;

    public Descriptor(String prefix) {
        int bang = prefix.indexOf('!');
        int at = prefix.indexOf('@');
        // "nick!user@host" gives name nick, user user and host host; "nick@host" gives name nick
        // and host host, with user left null.
        name = bang < 0 ? (at < 0 ? prefix : prefix.substring(0, at)) : prefix.substring(0, bang);
        if (bang >= 0)
            user = at < 0 ? prefix.substring(bang + 1) : prefix.substring(bang + 1, at);
        if (at >= 0)
            host = prefix.substring(at + 1);
    }
}
