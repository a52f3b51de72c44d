/*
 * Each constant describes a column through SensorType: its name is the enum constant's own name,
 * its Java type is the class passed in, and every column shares one version number. Renaming a
 * constant renames its column.
 */
package unnamed;

/**
 * Columns of the hourly and daily data use tables.
 */
public enum DataUseColumn implements SensorType {
    TIME(3000000, Long.class),
    NETWORK_CONNECTION_TYPE(3000000, Integer.class),
    DIRECTION(3000000, String.class),
    MIN(3000000, Long.class),
    MAX(3000000, Long.class),
    TOTAL(3000000, Long.class);

    public final int version;
    public final Class<?> type;

    DataUseColumn(int version, Class<?> type) {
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
