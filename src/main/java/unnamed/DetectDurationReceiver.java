/*
 * Implemented by whatever accepts a detect duration from its caller.
 */
package unnamed;

public interface DetectDurationReceiver {
    void setDetectDuration(long detectDuration);
}
