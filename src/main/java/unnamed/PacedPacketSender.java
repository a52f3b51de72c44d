/*
 * Sends a fixed number of packets at a steady pace, sleeping after each send for whatever remains
 * of the interval. A listener, when set, hears onStart first and then onFinished with the non-null
 * per-packet results. If a sleep is interrupted, it gets onError and then onFinished with the
 * partial results, and the thread's interrupt flag is set again.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.nio.channels.DatagramChannel;
import java.util.ArrayList;

public class PacedPacketSender extends PacketSender {


    public PacedPacketSender(@NonNull UdpTestSession aOwner, @NonNull DatagramChannel aChannel, byte[] aData, SendListener l) {
        super(aOwner, aChannel, aData, l);
    }

    /**
     * Sends the packet per interval specified
     */
    @Override
    public void sendPaced(long scheduledSendTimeNanos) {
        ArrayList<SendResult> sentPackets = new ArrayList<>();
        if (mListener != null) {
            mListener.onStart();
        }

        try {
            int max = mConfig.packetCount;
            ArrayList<SendResult> erroredPacket = sentPackets;
            for (int k = 0; k < max; k++) {

                long beforeTime = SharedHelpers.elapsedNanos();
                SendResult packetSend = sendPacket(scheduledSendTimeNanos, k);
                if (packetSend != null) {
                    erroredPacket.add(packetSend);
                }

                // Time spent in sendPacket counts against the interval. With a 10 ms interval and
                // 2.5 ms of sending, waitTime is 7.5 and the cast sleeps 7 ms. A send longer than
                // the interval skips the sleep.
                long execTime = SharedHelpers.elapsedNanos() - beforeTime;

                //wait for the rest of interval
                double waitTime = mSendIntervalMillies - execTime / 1E06;

                if (waitTime > 0) {
                    System.currentTimeMillis();
                    Thread.sleep((long) waitTime);
                    System.currentTimeMillis();
                }
            }

            if (mListener != null) {
                mListener.onFinished(erroredPacket);
            }
        } catch (InterruptedException e) {
            if (mListener != null) {
                mListener.onError(e);
            }

            if (mListener != null) {
                // On interrupt, onFinished receives the results gathered so far: sentPackets is
                // the list the loop fills.
                mListener.onFinished(sentPackets);
            }

            // Restores the interrupt status that InterruptedException cleared, so code further up
            // the stack can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
