// Stand-in for the ad SDK's change callback (not served here).
package unnamed;

public interface ChangeHandler {
    void onChange();
}
