/*
 * Caches the operator name on the first lookup.
 */
package unnamed;

/**
 * Reads the operator name once.
 */
public class CachedRecordProvider extends RecordProvider {
    public String operatorName;

    public CachedRecordProvider(TelephonyHelper telephonyHelper) {
        super(telephonyHelper);
    }

    @Override
    public synchronized String getOperatorName() {
        // A null result is not cached, so the next call reads it again; synchronized keeps
        // concurrent callers from reading it twice.
        if (operatorName == null) {
            operatorName = readOperatorName();
        }
        return operatorName;
    }
}
