// Stand-in for the Facebook SDK's suggested-events feature switch (SuggestedEventsManager.enable, not served here).
package unnamed;

public class SuggestedEventsFeature implements FeatureChecker.Callback {
    public static volatile boolean enabled;

    @Override
    public void onCompleted(boolean enabled) {
        if (enabled) {
            SuggestedEventsFeature.enabled = true;
        }
    }
}
