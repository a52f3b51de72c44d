package unnamed;

/**
 * Columns of the battery, Wi-Fi, connection, signal and location records.
 */
public enum StateColumn implements SensorType {
    BATTERY_LEVEL(Integer.class),
    BATTERY_PLUGGED(Boolean.class),
    WIFI_ON(Boolean.class),
    NETWORK_CONNECTION_TYPE(Integer.class),
    HAS_RECENT_LOCATION(Boolean.class),
    SS_LEVEL(Integer.class),
    SS_GSM_SIGNAL_STRENGTH(Integer.class),
    LOCATION_LATITUDE(Double.class),
    LOCATION_LONGITUDE(Double.class),
    LOCATION_ACCURACY(Float.class);

    public final Class<?> type;

    StateColumn(Class<?> type) {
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
        return name();
    }

    @Override
    public Class<?> getType() {
        return type;
    }
}
