/*
 * Describes the two cell scan columns for the sensor schema: each reports its enum name, a shared
 * version number and the Java type its value holds.
 */
package unnamed;

/**
 * Columns of the cell scan table: the time of a scan and its cells as JSON.
 */
public enum CellScanColumn implements SensorType {
    CS_TIME(3045000, Long.class),
    CS_CELL_INFO(3045000, String.class);

    public final int version;
    public final Class<?> type;

    CellScanColumn(int version, Class<?> type) {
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
