package unnamed;

public class ProximityMeasurement extends RecordMeasurement {
    public ProximityMeasurement() {
        super(MeasurementType.PROXIMITY);
    }

    @Override
    public ContentValuesProvider measure() {
        return new ProximitySensorFactory();
    }
}
