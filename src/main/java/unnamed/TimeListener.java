/*
 * Callback that receives one long value on each time update.
 */
package unnamed;

public interface TimeListener {
    void onTimeUpdate(long v);
}
