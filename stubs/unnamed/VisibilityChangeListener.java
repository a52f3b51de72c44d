// Stand-in for the ad SDK's view visibility callback (not served here).
package unnamed;

public interface VisibilityChangeListener {
    void onVisibilityChanged(boolean visible);
}
