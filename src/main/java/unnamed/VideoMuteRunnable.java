/*
 * Runnable that reapplies the presenter's own videoMuted flag through updateMuteState.
 */
package unnamed;

public class VideoMuteRunnable implements Runnable {
    public final AdPresenter mAdPresenter;

    public VideoMuteRunnable(AdPresenter adPresenter) {
        mAdPresenter = adPresenter;
    }

    @Override
    public void run() {
        // The flag is read when run executes, not when the runnable is created.
        mAdPresenter.updateMuteState(mAdPresenter.videoMuted);
    }
}
