// Stand-in for the Facebook SDK's AccessTokenTracker (com.facebook.AccessTokenTracker, here under the name the
// app's package gives it): tracks from construction on and hears of every change of the current token, on the
// main thread.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> trackers = new ArrayList<>();

    public AccessTokenTracker() {
        synchronized (trackers) {
            // Trackers stay in this list for good: this stub lacks the Facebook SDK tracker's
            // stopTracking.
            trackers.add(this);
        }
    }

    public abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public static void dispatch(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> copy;
        synchronized (trackers) {
            copy = new ArrayList<>(trackers);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AccessTokenTracker tracker : copy) {
                tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
            }
        });
    }
}
