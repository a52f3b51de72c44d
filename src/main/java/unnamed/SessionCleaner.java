/*
 * Runs one delete on composite_measurements through MeasurementDatabase; any exception it throws
 * is ignored.
 */
package unnamed;

/**
 * Deletes the stored raw measurements.
 */
public class SessionCleaner {
    public static void clean() {
        try {
            MeasurementDatabase.getInstance().getDatabase().execSQL("delete from composite_measurements");
        } catch (Exception ignored) {
        }
    }
}
