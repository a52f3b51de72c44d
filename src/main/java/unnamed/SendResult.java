/*
 * An immutable record of one sent packet, its three values fixed by the constructor.
 */
package unnamed;

/**
 * A sent packet: its index, ns after the scheduled start, and bytes.
 */
public class SendResult {
    public final int index;
    public final long sendOffsetNanos;
    public final int bytes;

    public SendResult(int index, long sendOffsetNanos, int bytes) {
        this.index = index;
        this.sendOffsetNanos = sendOffsetNanos;
        this.bytes = bytes;
    }
}
