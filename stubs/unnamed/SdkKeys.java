// Stand-in for more of the AppLovin SDK's setting keys (not served here): the close button's fade-in time.
package unnamed;

public final class SdkKeys {
    public static final SdkSettings<Long> CLOSE_BUTTON_FADE_IN_DURATION = new SdkSettings<>("close_button_fade_in_duration", 500L);
}
