/*
 * timedOut is volatile, so a flag set on one thread is visible on the others.
 */
package unnamed;

/**
 * A test that a TestTimeoutTask can stop: it then delivers its result to its listener.
 */
public abstract class TimedTest {
    public volatile boolean timedOut;
    public Object listener;
    public Object result;

    public abstract void stop();
}
