/*
 * Enum of client parameters. Each constant carries the version from which it applies and the Java
 * type of its value, and exposes both through the SensorType getters.
 */
package unnamed;

public enum ClientParam implements SensorType {
    APP_VRS_CODE(3000000, String.class),
    DC_VRS_CODE(3000000, String.class),
    DB_VRS_CODE(3003000, String.class),
    ANDROID_VRS(3000000, String.class),
    ANDROID_SDK(3000000, Integer.class),
    CLIENT_VRS_CODE(3029000, Integer.class),
    COHORT_ID(3030000, String.class),
    REPORT_CONFIG_REVISION(3031000, Integer.class),
    REPORT_CONFIG_ID(3031000, Integer.class),
    CONFIG_HASH(3039000, String.class);

    public final Class type;
    public final int version;

    ClientParam(int startVersion, Class type) {
        this.type = type;
        this.version = startVersion;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public String getName() {
        // Returns the constant's declared name, so renaming a constant changes the key it reports;
        // for example, APP_VRS_CODE gives "APP_VRS_CODE".
        return name();
    }

    @Override
    public Class getType() {
        return type;
    }
}
