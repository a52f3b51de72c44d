/*
 * measure reads the shared PermissionStatus instance on every call and writes four booleans, one
 * per permission check, into a new ReadingRecord. Fine location is recorded apart from general
 * location.
 */
package unnamed;

/**
 * Which of the network state, phone state and location permissions the app holds.
 */
public class PermissionMeasurement extends RecordMeasurement {
    public PermissionMeasurement() {
        super(MeasurementType.PERMISSION_MEASUREMENT);
    }

    @Override
    public ContentValuesProvider measure() {
        PermissionStatus status = PermissionStatus.InstanceHolder.instance;
        return new ReadingRecord().put(ReadingColumn.PERM_NETWORK_STATE, status.hasNetworkStatePermission())
                .put(ReadingColumn.PERM_PHONE_STATE, status.hasPhoneStatePermission())
                .put(ReadingColumn.PERM_LOCATION, status.hasLocationPermission())
                .put(ReadingColumn.PERM_FINE_LOCATION, status.hasFineLocationPermission());
    }
}
