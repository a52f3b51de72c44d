// Stand-in for the AppLovin SDK's setting keys (com.applovin.impl.sdk.c.b, not served here): a setting's name in
// the server's settings and its default.
package unnamed;

public class SdkSettings<T> {
    public static final SdkSettings<Boolean> TOGGLE_OVERLAY_ON_CLICK = new SdkSettings<>("toggle_overlay_on_click", true);

    public final String name;
    public final T defaultValue;

    public SdkSettings(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
