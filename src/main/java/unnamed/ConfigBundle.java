package unnamed;

public class ConfigBundle {

    public Session source;
    public ConnectionHolder user;
    public String oldNick;

    /**
     * A nick change: the user, already renamed, and the old nick.
     */
    public ConfigBundle(Session source, ConnectionHolder user, String oldNick) {
        this.source = source;
        this.user = user;
        this.oldNick = oldNick;
    }
}
