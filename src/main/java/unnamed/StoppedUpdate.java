/*
 * A Runnable that puts a StreamingFragment's buttons in the stopped state: it shows play and hides
 * pause and stop. Any button that is still null is skipped.
 */
package unnamed;

/** Shows the play, pause and stop buttons that apply while the stream is stopped. */
public class StoppedUpdate implements Runnable {
    public final StreamingFragment fragment;

    public StoppedUpdate(StreamingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.playButton != null) fragment.playButton.show();
        if (fragment.pauseButton != null) fragment.pauseButton.hide();
        if (fragment.stopButton != null) fragment.stopButton.hide();
    }
}
