/*
 * Each constant describes one column: its name is the column name and its class is the type of the
 * stored values.
 */
package unnamed;

/**
 * Columns of the battery, Wi-Fi, connection, signal and location records and of the sensor, current Wi-Fi,
 * cell location and permission readings.
 */
public enum ReadingColumn implements SensorType {
    /**
     * Sensor values use the base column name, and the _ACC column beside each one holds that
     * sensor's accuracy.
     */
    BATTERY_LEVEL(Integer.class),
    BATTERY_PLUGGED(Boolean.class),
    WIFI_ON(Boolean.class),
    NETWORK_CONNECTION_TYPE(Integer.class),
    HAS_RECENT_LOCATION(Boolean.class),
    SS_LEVEL(Integer.class),
    SS_GSM_SIGNAL_STRENGTH(Integer.class),
    LOCATION_LATITUDE(Double.class),
    LOCATION_LONGITUDE(Double.class),
    LOCATION_ACCURACY(Float.class),
    /**
     * Sensor values and their accuracies are all Float, which matches the float arrays and the
     * widened accuracy that sensor events provide.
     */
    LIGHT(Float.class),
    LIGHT_ACC(Float.class),
    PRESSURE(Float.class),
    PRESSURE_ACC(Float.class),
    HUMIDITY(Float.class),
    HUMIDITY_ACC(Float.class),
    TEMPERATURE(Float.class),
    TEMPERATURE_ACC(Float.class),
    STEP(Float.class),
    STEP_ACC(Float.class),
    WIFI_SSID(String.class),
    WIFI_BSSID(String.class),
    WIFI_RSSI(Integer.class),
    WIFI_LINK_SPEED(Integer.class),
    WIFI_FREQUENCY(Integer.class),
    CELL_LAC(Integer.class),
    CELL_CID(Integer.class),
    CELL_PSC(Integer.class),
    CELL_BSID(Integer.class),
    CELL_SID(Integer.class),
    CELL_NID(Integer.class),
    /**
     * The PERM_ columns store whether each permission was held, as Boolean.
     */
    PERM_NETWORK_STATE(Boolean.class),
    PERM_PHONE_STATE(Boolean.class),
    PERM_LOCATION(Boolean.class),
    PERM_FINE_LOCATION(Boolean.class);

    /**
     * The boxed class of this column's values, returned by getType.
     */
    public final Class<?> type;

    ReadingColumn(Class<?> type) {
        this.type = type;
    }

    /**
     * All came with the database version 3048000.
     */
    @Override
    public int getVersion() {
        return 3048000;
    }

    @Override
    public String getName() {
        // The column name is exactly the constant's name, so renaming a constant renames its
        // column and breaks existing data.
        return name();
    }

    @Override
    public Class<?> getType() {
        return type;
    }
}
