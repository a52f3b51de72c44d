/*
 * Holds a mutable record of a user's nick, user name, host and away flag; the Descriptor
 * constructor copies all three identifying parts.
 */
package unnamed;

/**
 * A user on the server, known by nick. The holder is shared by the user's memberships, so renaming
 * it renames the user everywhere.
 */
public class ConnectionHolder {
    public String name;
    public String user;
    public String host;
    public boolean away;

    public ConnectionHolder(String name) {
        this.name = name;
    }

    public ConnectionHolder(Descriptor descriptor) {
        this(descriptor.name);
        this.user = descriptor.user;
        this.host = descriptor.host;
    }

    public String getName() {
        return name;
    }

    /** Whether this is us, given our current nick; nicks compare without case. */
    public boolean isSelf(String nick) {
        // A null nick gives false; a null name here would throw NullPointerException.
        return name.equalsIgnoreCase(nick);
    }

    public void setAway(boolean away) {
        this.away = away;
    }
}
