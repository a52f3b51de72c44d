// Stand-in for the Facebook SDK's personal-data filtering switch (AddressFilterManager.enable, not served here).
package unnamed;

public class PiiFilteringFeature implements FeatureChecker.Callback {
    public static volatile boolean enabled;

    @Override
    public void onCompleted(boolean enabled) {
        if (enabled) {
            PiiFilteringFeature.enabled = true;
        }
    }
}
