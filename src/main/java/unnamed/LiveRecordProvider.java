/*
 * Answers getOperatorName with a fresh readOperatorName call each time, passing TelephonyHelper up
 * to RecordProvider.
 */
package unnamed;

/**
 * Reads the operator name each time.
 */
public class LiveRecordProvider extends RecordProvider {
    public LiveRecordProvider(TelephonyHelper telephonyHelper) {
        super(telephonyHelper);
    }

    @Override
    public String getOperatorName() {
        return readOperatorName();
    }
}
