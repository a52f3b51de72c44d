/*
 * Has a single method, so a lambda can serve as the callback.
 */
package unnamed;

/** Receives each offset an app-bar animation reaches. */
public interface OffsetCallback {
    void onOffset(float offset);
}
