/*
 * Syncs the floating play, pause and stop buttons of a ScreenStreamService with its state string,
 * network mode, pipeline use and login status. A first pass sets selection and visibility from the
 * state alone. Later passes override visibility depending on whether the native pipeline is used.
 * For networkMode 3, they also depend on whether the chosen RTMP service is signed in and the
 * limit is not reached.
 */
package unnamed;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyledex.screenstream.service.ScreenStreamService;

public class ServiceRunnable implements Runnable {
    public final ScreenStreamService service;

    public ServiceRunnable(ScreenStreamService screenStreamService) {
        this.service = screenStreamService;
    }

    @Override
    public void run() {
        // Without the controls overlay, nothing is touched at all.
        if (this.service.controlsView != null) {
            // The state is matched exactly. In PLAYING and PAUSED, the matching button is selected
            // and hidden and the other two are shown. Any string other than the three listed skips
            // this pass.
            if (this.service.state.equals("PLAYING")) {
                if (this.service.playButton != null) {
                    this.service.playButton.setSelected(true);
                    this.service.playButton.hide();
                }
                if (this.service.pauseButton != null) {
                    this.service.pauseButton.setSelected(false);
                    this.service.pauseButton.show();
                }
                if (this.service.stopButton != null) {
                    this.service.stopButton.setSelected(false);
                    this.service.stopButton.show();
                }
            } else if (this.service.state.equals("PAUSED")) {
                if (this.service.playButton != null) {
                    this.service.playButton.setSelected(false);
                    this.service.playButton.show();
                }
                if (this.service.pauseButton != null) {
                    this.service.pauseButton.setSelected(true);
                    this.service.pauseButton.hide();
                }
                if (this.service.stopButton != null) {
                    this.service.stopButton.setSelected(false);
                    this.service.stopButton.show();
                }
            } else if (this.service.state.equals("STOPPED")) {
                if (this.service.playButton != null) {
                    this.service.playButton.setSelected(false);
                    this.service.playButton.show();
                }
                if (this.service.pauseButton != null) {
                    this.service.pauseButton.setSelected(false);
                    this.service.pauseButton.hide();
                }
                if (this.service.stopButton != null) {
                    this.service.stopButton.setSelected(true);
                    this.service.stopButton.show();
                }
            }
            // The blocks below run after the state block, so their show and hide calls override
            // it.
            // Without the native pipeline, play and pause are hidden unless networkMode is 3 or 6.
            if (!this.service.nativeIsPipelineUsed()) {
                if (!(this.service.networkMode == 3 || this.service.networkMode == 6)) {
                    this.service.playButton.hide();
                    this.service.pauseButton.hide();
                }
            }
            // Login-aware visibility applies only in networkMode 3 for facebook, for twitch, or
            // for youtube when YouTube sign-in is enabled; every other case keeps the earlier
            // result.
            if (this.service.networkMode == 3 && (this.service.getRtmpService().equals("facebook") || this.service.getRtmpService().equals("twitch") || (this.service.getRtmpService().equals("youtube") && AppLinkHelper.isYouTubeSignInEnabled(this.service)))) {
                // Only the login check of the chosen service counts. For example, twitch in mode 3
                // with TwitchApiHelper.isLoggedIn false falls to the else branch below.
                if ((this.service.getRtmpService().equals("facebook") && FacebookApiHelper.isLoggedIn()) || (this.service.getRtmpService().equals("twitch") && TwitchApiHelper.isLoggedIn(this.service)) || (this.service.getRtmpService().equals("youtube") && YoutubeLiveHelper.isSignedIn(this.service))) {
                    ScreenStreamService screenStreamService7 = this.service;
                    // When limitReached is set, this block changes nothing and the earlier
                    // visibility stands.
                    if (!screenStreamService7.limitReached) {
                        // Without the native pipeline, play is shown in any state. With it, play
                        // shows when PAUSED and pause shows when PLAYING, while STOPPED shows
                        // neither here.
                        if (!screenStreamService7.nativeIsPipelineUsed() || this.service.state.equals("PAUSED")) {
                            FloatingActionButton floatingActionButton = this.service.playButton;
                            if (floatingActionButton != null) {
                                floatingActionButton.show();
                            }
                        } else if (this.service.state.equals("PLAYING")) {
                            FloatingActionButton floatingActionButton2 = this.service.pauseButton;
                            if (floatingActionButton2 != null) {
                                floatingActionButton2.show();
                            }
                        }
                        // Once signed in and under the limit, stop is shown whatever the state.
                        FloatingActionButton floatingActionButton3 = this.service.stopButton;
                        if (floatingActionButton3 != null) {
                            floatingActionButton3.show();
                        }
                    }
                } else if (!this.service.nativeIsPipelineUsed()) {
                    if (this.service.playButton != null) {
                        this.service.playButton.hide();
                    }
                    if (this.service.pauseButton != null) {
                        this.service.pauseButton.hide();
                    }
                    if (this.service.stopButton != null) {
                        this.service.stopButton.hide();
                    }
                }
            }
        }
    }
}
