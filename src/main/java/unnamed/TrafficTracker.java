/*
 * Measures this app's traffic. start records the uid's cumulative received and sent byte counters,
 * and stop stores the differences; for example, 10,000 received at start and 15,000 at stop give
 * rxBytes 5,000. stop needs a start before it.
 */
package unnamed;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

/**
 * The app's bytes sent and received between start and stop.
 */
public class TrafficTracker {
    public long rxStart;
    public long txStart;
    public long rxBytes;
    public long txBytes;

    public void start(Context context) {
        rxStart = TrafficStats.getUidRxBytes(Process.myUid());
        txStart = TrafficStats.getUidTxBytes(Process.myUid());
    }

    public void stop() {
        rxBytes = TrafficStats.getUidRxBytes(Process.myUid()) - rxStart;
        txBytes = TrafficStats.getUidTxBytes(Process.myUid()) - txStart;
    }
}
