/*
 * Runnable that only resumes the socket it holds, undoing a pause such as the one in ResponsePump.
 */
package unnamed;

/**
 * Resumes a paused source once the socket it feeds has drained.
 */
public class ResumeSocketCallback implements Runnable {
    public final AsyncSocket socket;

    public ResumeSocketCallback(AsyncSocket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        socket.resume();
    }
}
