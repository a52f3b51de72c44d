/*
 * Describes each table column by a version number, a value class and a name, with all six sharing
 * one version. getName returns the enum constant's name, so renaming a constant renames its
 * column.
 */
package unnamed;

/**
 * Columns of the hourly and daily network type tables.
 */
public enum NetworkTypeColumn implements SensorType {
    TIME(3000000, Long.class),
    NETWORK_TYPE(3000000, String.class),
    NETWORK_TYPE_INT(3000000, Integer.class),
    SS_STATE(3000000, Integer.class),
    SS_ROAMING(3000000, Boolean.class),
    SAMPLES(3000000, Integer.class);

    public final int version;
    public final Class<?> type;

    NetworkTypeColumn(int version, Class<?> type) {
        this.version = version;
        this.type = type;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getType() {
        return type;
    }
}
