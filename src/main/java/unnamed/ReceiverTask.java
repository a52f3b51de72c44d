/*
 * Runnable that makes the UDP receiver receive from startTime. Because of the finally block, the
 * handler's onFinished runs even when receive throws.
 */
package unnamed;

public class ReceiverTask implements Runnable {
    public final UdpReceiver receiver;
    public final long startTime;

    public ReceiverTask(UdpReceiver receiver, long startTime) {
        this.receiver = receiver;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        try {
            receiver.receive(startTime);
        } finally {
            receiver.handler.onFinished();
        }
    }
}
