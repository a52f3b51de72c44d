/*
 * Base for UDP senders: subclasses supply sendPaced, and sendPacket builds one packet per call and
 * writes it to the channel. Each packet is built from the token, its index, the configured size
 * and an optional random payload. The send interval is copied from the config at construction.
 */
package unnamed;

import java.io.IOException;
import java.nio.channels.DatagramChannel;
import java.util.List;
import java.util.Random;

/**
 * Sends a UDP test's packets (data is the test's token) on its channel.
 */
public abstract class PacketSender {
    public final UdpTestSession mOwner;
    public final UdpTestConfig mConfig;
    public final DatagramChannel mChannel;
    public final byte[] mData;
    public final SendListener mListener;
    public final long mSendIntervalMillies;
    public final Random random = new Random();

    public PacketSender(UdpTestSession owner, DatagramChannel channel, byte[] data, SendListener listener) {
        mOwner = owner;
        mConfig = owner.config;
        mChannel = channel;
        mData = data;
        mListener = listener;
        mSendIntervalMillies = mConfig.sendInterval;
    }

    public abstract void sendPaced(long scheduledSendTimeNanos);

    /**
     * Sends packet index and says when and how much; null when it could not be sent.
     */
    public SendResult sendPacket(long scheduledSendTimeNanos, int index) {
        try {
            // Taken just before the write, so the lag runs from the scheduled time to the write
            // attempt. For example, scheduled at 1,000,000 ns and sent at 1,250,000 ns gives
            // 250,000.
            long sendTime = System.nanoTime();
            int bytes = mChannel.write(UdpPacket.build(mData, index, 0, mConfig.packetSize, mConfig.randomPayload, random));
            // A write of zero bytes, which a non-blocking datagram channel reports when it cannot
            // send, returns null without telling the listener.
            return bytes > 0 ? new SendResult(index, sendTime - scheduledSendTimeNanos, bytes) : null;
        } catch (IOException e) {
            // Only IO failures reach the listener's onError, and the caller still gets null.
            if (mListener != null) {
                mListener.onError(e);
            }
            return null;
        }
    }

    public interface SendListener {
        void onStart();

        void onFinished(List<SendResult> sent);

        void onError(Exception e);
    }
}
