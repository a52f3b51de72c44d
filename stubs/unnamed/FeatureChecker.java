// Stand-in for the Facebook SDK's FeatureManager (not served here): checks whether a feature is on (every feature
// is on unless the app's settings turned it off) and tells the feature's callback.
package unnamed;

import com.facebook.internal.p;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FeatureChecker {
    public interface Callback {
        void onCompleted(boolean enabled);
    }

    public static final Map<p, Boolean> gatekeepers = new ConcurrentHashMap<>();

    public static void enable(p feature, Callback callback) {
        Boolean gate = gatekeepers.get(feature);
        callback.onCompleted(gate == null || gate);
    }
}
