/*
 * A Runnable, so it can be posted to run later. Each button is skipped when it is null, so a
 * missing view causes no failure.
 */
package unnamed;

/** Shows the play, pause and stop buttons that apply while the stream is playing. */
public class PlayingUpdate implements Runnable {
    public final StreamingFragment fragment;

    public PlayingUpdate(StreamingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.playButton != null) fragment.playButton.hide();
        if (fragment.pauseButton != null) fragment.pauseButton.show();
        if (fragment.stopButton != null) fragment.stopButton.show();
    }
}
