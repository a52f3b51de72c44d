/*
 * Holds one SpeedTestModule and calls its finish from onComplete, on whichever thread fires the
 * callback.
 */
package unnamed;

/**
 * Finishes the speed test when the test chained after it completes.
 */
public class FinishCallback extends FinishListener {
    public final SpeedTestModule test;

    public FinishCallback(SpeedTestModule test) {
        this.test = test;
    }

    @Override
    public void onComplete() {
        test.finish();
    }
}
