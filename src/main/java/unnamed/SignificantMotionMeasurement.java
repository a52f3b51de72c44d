/*
 * A significant-motion measurement whose measure returns SignalMotionDetector.instance, creating
 * it first when it is null, so repeated calls share one detector.
 */
package unnamed;

public class SignificantMotionMeasurement extends RecordMeasurement {
    public SignificantMotionMeasurement() {
        super(MeasurementType.SIGNIFICANT_MOTION);
    }

    @Override
    public ContentValuesProvider measure() {
        if (SignalMotionDetector.instance == null) {
            SignalMotionDetector.instance = new SignalMotionDetector();
        }
        return SignalMotionDetector.instance;
    }
}
