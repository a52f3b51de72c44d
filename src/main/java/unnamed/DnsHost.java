/*
 * Keeps the local host's announced records and its probe and announce state; several threads read
 * that state, hence volatile.
 */
package unnamed;

import java.util.Timer;

/** The local mDNS host: its name, the records it announces, its state and its timer. */
public class DnsHost extends DnsSender {
    public final String hostName;
    public final DnsRecordCache cache = new DnsRecordCache();
    /**
     * A daemon timer thread, so it doesn't keep the process alive.
     */
    public final Timer timer = new Timer("mDNS " + "host", true);
    public volatile DnsState state = DnsState.PROBING_1;
    public volatile int recoveries;

    public DnsHost(String hostName) {
        this.hostName = hostName;
    }

    public boolean isAnnounced() {
        return state == DnsState.ANNOUNCED;
    }

    public boolean isAnnouncing() {
        return state.phase == DnsState.Phase.announcing;
    }

    /** After a failure the host starts over from probing. */
    public void recover() {
        // recoveries counts how many times probing has restarted.
        recoveries++;
        state = DnsState.PROBING_1;
    }
}
