/*
 * Holds what one UDP test shares between its sending and receiving sides: config, channel, start
 * time, per-packet receive times, event log and the latch that marks the end of receiving.
 * ReceiveHandler is an inner class and writes straight into the session's arrays and latch.
 */
package unnamed;

import java.nio.channels.DatagramChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state of one UDP packet-train test, shared by its send and receive threads.
 */
public class UdpTestSession {
    public final UdpTestConfig config;
    public final boolean live;
    public Callback callback;
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Both arrays start empty, so onPacket stores nothing until they are replaced. A slot is
     * written only while it holds a negative value.
     */
    public long[] timestamps = new long[0];
    public long[] detailedTimestamps = new long[0];
    public final EventLog eventLog = new EventLog();
    public final TrafficTracker tracker = new TrafficTracker();
    public volatile boolean connectionChanged;
    public ConnectionWatcher connectionWatcher;
    public CountDownLatch latch;
    public DatagramChannel channel;
    public String serverAddress;
    public long startTime;

    public UdpTestSession(TestConfig config, boolean live) {
        // Any config other than a UdpTestConfig throws ClassCastException here.
        this.config = (UdpTestConfig) config;
        this.live = live;
    }

    /**
     * Elapsed ms since the start, for the event log.
     */
    public String snapshot() {
        return "t=" + (AppContext.currentTime() - startTime);
    }

    /**
     * Joins with commas: {5, -1, 7} gives "5,-1,7", and an empty array gives "".
     */
    public String format(long[] values) {
        StringBuilder sb = new StringBuilder();
        for (long value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Told of the test's end.
     */
    public interface Callback {
    }

    /**
     * Stores each echoed packet's receive time (ms from the start) and counts down when receiving ends.
     */
    public class ReceiveHandler {
        public void onPacket(int index, int burst, long receiveTime) {
            // One flat slot per packet; with burstSize 5, index 2 and burst 3 land in slot 13.
            int slot = index * config.burstSize + burst;
            // Out-of-range numbers are ignored. Only the first arrival in a slot is stored, so a
            // duplicate keeps the earlier time.
            if (index >= 0 && index < timestamps.length && slot >= 0 && slot < detailedTimestamps.length
                    && detailedTimestamps[slot] < 0) {
                detailedTimestamps[slot] = receiveTime - startTime;
                // Per index, keeps the time of whichever packet with that index arrived first.
                if (timestamps[index] < 0) {
                    timestamps[index] = receiveTime - startTime;
                }
            }
        }

        public void onError(Exception e) {
            eventLog.logError(e, snapshot());
        }

        public void onFinished() {
            // latch must be set before this is called, otherwise it throws NullPointerException.
            latch.countDown();
        }
    }
}
