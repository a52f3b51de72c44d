package unnamed;

public class ConfigBundle {

    public Session source;
    public ConnectionHolder channelSpec;
    public String channelName;

    /**
     * A nick change: the user, already renamed, and the old nick.
     */
    public ConfigBundle(Session source, ConnectionHolder channelSpec, String channelName) {
        this.source = source;
        this.channelSpec = channelSpec;
        this.channelName = channelName;
    }
}
