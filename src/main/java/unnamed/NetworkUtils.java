/*
 * Treats the network as present whenever ConnectionEvaluator reports any type other than -1.
 */
package unnamed;

import android.content.Context;

public class NetworkUtils {
    public static boolean hasNetwork(Context context) {
        return new ConnectionEvaluator(context).getNetworkType() != -1;
    }
}
