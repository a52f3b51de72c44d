/*
 * Wraps the system ConnectivityManager, fetched once at construction, to report the active
 * network's type.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Reads the active network's type.
 */
public class ConnectionEvaluator {
    public final ConnectivityManager connectivityManager;

    public ConnectionEvaluator(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The ConnectivityManager type, -1 for none.
     */
    public int getNetworkType() {
        // A missing manager and the lack of an active network both give -1.
        android.net.NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
