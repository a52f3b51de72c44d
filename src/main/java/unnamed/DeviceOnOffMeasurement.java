/*
 * Each measure call returns a new ShutdownStateProvider instead of reading any values itself.
 */
package unnamed;

public class DeviceOnOffMeasurement extends RecordMeasurement {
    public DeviceOnOffMeasurement() {
        super(MeasurementType.DEVICE_ON_OFF);
    }

    @Override
    public ContentValuesProvider measure() {
        return new ShutdownStateProvider();
    }
}
