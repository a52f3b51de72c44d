/*
 * Sends timed bursts of UDP packets over the channel until the count is reached or the session
 * stops running, then logs SENT or the error. The latch is counted down in every case, so a thread
 * waiting on it is released even after a failure.
 */
package unnamed;

import java.nio.channels.DatagramChannel;
import java.util.Random;

/**
 * Sends packetCount bursts of burstSize packets, one burst every sendInterval ms.
 */
public class SenderTask implements Runnable {
    public final UdpTestSession session;
    public final DatagramChannel channel;
    public final byte[] token;
    public final boolean randomPayload;
    public final long startTime;

    public SenderTask(UdpTestSession session, DatagramChannel channel, byte[] token, boolean randomPayload, long startTime) {
        this.session = session;
        this.channel = channel;
        this.token = token;
        this.randomPayload = randomPayload;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        UdpTestConfig config = session.config;
        Random random = new Random();
        try {
            // running is checked before each burst, so stopping ends sending at the next burst.
            for (int i = 0; i < config.packetCount && session.running.get(); i++) {
                // Due times come from startTime, not from the last send, so delays do not add up.
                // With sendInterval 100, burst i = 2 is due at startTime + 200, and a burst that
                // is already late is sent at once.
                long due = startTime + i * config.sendInterval;
                long wait = due - AppContext.currentTime();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                for (int b = 0; b < config.burstSize; b++) {
                    channel.write(UdpPacket.build(token, i, b, config.packetSize, randomPayload, random));
                }
            }
            session.eventLog.logEvent("SENT", config.packetCount, session.snapshot());
        } catch (Exception e) {
            session.eventLog.logError(e, session.snapshot());
        } finally {
            session.latch.countDown();
        }
    }
}
