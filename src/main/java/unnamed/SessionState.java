/*
 * One shared instance holds the config in force and is created when InstanceHolder is first used.
 * Both checks read a boolean setting and return false while no config is set.
 */
package unnamed;

/**
 * The config in force; the config can ask for stored measurements to be cleared (setting
 * clear_data) and says which measurements are reported (setting report_TYPE).
 */
public class SessionState {
    public ServerConfig serverConfig;

    public static final class InstanceHolder {
        public static final SessionState INSTANCE = new SessionState();
    }

    public boolean isActive() {
        return serverConfig != null && serverConfig.settings.getBooleanOr("clear_data", false);
    }

    public boolean isEnabled(MeasurementType type) {
        // For SCREEN_ON_OFF the key is report_SCREEN_ON_OFF.
        return serverConfig != null && serverConfig.settings.getBooleanOr("report_" + type.name(), false);
    }
}
