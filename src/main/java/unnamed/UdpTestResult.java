/*
 * An immutable snapshot of one finished test, copied from a mutable Builder. Receive times are
 * kept as comma-separated text, and loss is derived from the detailed list on demand.
 */
package unnamed;

/**
 * A UDP test's config, server, receive times (ms from the start, -1 for lost) and log.
 */
public class UdpTestResult {
    public final long duration;
    public final int burstSize;
    public final int packetSize;
    public final int packetCount;
    public final long sendInterval;
    public final String host;
    public final String serverAddress;
    public final String timestamps;
    public final String detailedTimestamps;
    public final boolean connectionChanged;
    public final String log;

    /**
     * Each field is copied once, so later changes to the builder do not reach this result.
     */
    public UdpTestResult(Builder builder) {
        duration = builder.duration;
        burstSize = builder.burstSize;
        packetSize = builder.packetSize;
        packetCount = builder.packetCount;
        sendInterval = builder.sendInterval;
        host = builder.host;
        serverAddress = builder.serverAddress;
        timestamps = builder.timestamps;
        detailedTimestamps = builder.detailedTimestamps;
        connectionChanged = builder.connectionChanged;
        log = builder.log;
    }

    /**
     * Packets that never came back.
     */
    public int getLostCount() {
        // Walks the comma list on every call. Example: "12,-1,30,-1" gives 2, and "" gives 0
        // because split returns one empty item; a null list throws NullPointerException.
        int lost = 0;
        for (String value : detailedTimestamps.split(",")) {
            if (value.equals("-1")) {
                lost++;
            }
        }
        return lost;
    }

    @Override
    public String toString() {
        // The total is packetCount times burstSize, e.g. 10 bursts of 5 with two losses print
        // "lost=2 of 50".
        return "UdpTestResult{" + host + ", " + serverAddress + ", lost=" + getLostCount() + " of " + packetCount * burstSize + "}";
    }

    /**
     * Public mutable fields, which the test fills before passing the builder to the constructor.
     */
    public static class Builder {
        public long duration;
        public int burstSize;
        public int packetSize;
        public int packetCount;
        public long sendInterval;
        public String host;
        public String serverAddress;
        public String timestamps;
        public String detailedTimestamps;
        public boolean connectionChanged;
        public String log;
    }
}
