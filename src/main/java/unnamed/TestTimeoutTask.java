package unnamed;

import java.util.TimerTask;

public class TestTimeoutTask extends TimerTask {

    public final TimedTest owner;

    public TestTimeoutTask(TimedTest owner) {
        this.owner = owner;
    }

    /**
     * Marks the test as timed out, stops it and hands its result to the listener.
     */
    @Override
    public void run() {
        // Listener is optional; without one, the result is not delivered.
        owner.timedOut = true;
        owner.stop();
        if (owner.listener != null) {
            ((TestListener) owner.listener).onResult(owner.result);
        }
    }

}
