/*
 * Exposes its result through getSingleResult rather than as a list.
 */
package unnamed;

/**
 * A measurement with one result record.
 */
public interface CheckTask extends Measurement {
    ContentValuesProvider getSingleResult();
}
