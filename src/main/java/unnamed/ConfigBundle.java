package unnamed;

public class ConfigBundle {

    /**
     * Keeps none of its arguments, so an instance carries no state.
     */
    public ConfigBundle(ConfigSource source, ChannelSpec channelSpec, String channelName) {
    }
}
