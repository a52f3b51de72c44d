package unnamed;

import android.widget.ImageButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * Syncs the overlay play, pause and stop buttons with the service state. It does nothing while
 * controlsView is null.
 */
public class ServiceRunnable implements Runnable {
    public final ScreenStreamService service;

    public ServiceRunnable(ScreenStreamService screenStreamService) {
        this.service = screenStreamService;
    }

    @Override
    public void run() {
        ScreenStreamService screenStreamService = this.service;
        if (screenStreamService.controlsView != null) {
            // In each state the button for the current state is selected. Play and pause are never
            // both shown. An unknown state string leaves the buttons untouched.
            if (screenStreamService.state.equals("PLAYING")) {
                ScreenStreamService screenStreamService2 = this.service;
                ImageButton imageButton = screenStreamService2.playButton;
                if (imageButton != null) {
                    imageButton.setSelected(true);
                    this.service.playButton.hide();
                }
                ImageButton imageButton2 = this.service.pauseButton;
                if (imageButton2 != null) {
                    imageButton2.setSelected(false);
                    this.service.pauseButton.show();
                }
                ImageButton imageButton3 = this.service.stopButton;
                if (imageButton3 != null) {
                    imageButton3.setSelected(false);
                    this.service.stopButton.show();
                }
            } else if (this.service.state.equals("PAUSED")) {
                ImageButton imageButton4 = this.service.playButton;
                if (imageButton4 != null) {
                    imageButton4.setSelected(false);
                    this.service.playButton.show();
                }
                ImageButton imageButton5 = this.service.pauseButton;
                if (imageButton5 != null) {
                    imageButton5.setSelected(true);
                    this.service.pauseButton.hide();
                }
                ImageButton imageButton6 = this.service.stopButton;
                if (imageButton6 != null) {
                    imageButton6.setSelected(false);
                    this.service.stopButton.show();
                }
            } else if (this.service.state.equals("STOPPED")) {
                ImageButton imageButton7 = this.service.playButton;
                if (imageButton7 != null) {
                    imageButton7.setSelected(false);
                    this.service.playButton.show();
                }
                ImageButton imageButton8 = this.service.pauseButton;
                if (imageButton8 != null) {
                    imageButton8.setSelected(false);
                    this.service.pauseButton.hide();
                }
                ImageButton imageButton9 = this.service.stopButton;
                if (imageButton9 != null) {
                    imageButton9.setSelected(true);
                    this.service.stopButton.show();
                }
            }
            // The blocks below run after the state block, so their show and hide calls override
            // it.
            ScreenStreamService screenStreamService3 = this.service;
            // Without the native pipeline, play and pause are hidden unless networkMode is 3 or 6.
            if (!screenStreamService3.nativeIsPipelineUsed()) {
                ScreenStreamService screenStreamService4 = this.service;
                if (!(screenStreamService4.networkMode == 3 || screenStreamService4.networkMode == 6)) {
                    ScreenStreamService screenStreamService5 = this.service;
                    screenStreamService5.playButton.hide();
                    this.service.pauseButton.hide();
                }
            }
            ScreenStreamService screenStreamService6 = this.service;
            // Only mode 3 with facebook, twitch, or youtube gets account-aware buttons. youtube
            // also needs AppLinkHelper.isSupported.
            if (screenStreamService6.networkMode == 3 && (screenStreamService6.getRtmpService().equals("facebook") || this.service.getRtmpService().equals("twitch") || (this.service.getRtmpService().equals("youtube") && AppLinkHelper.isYouTubeSignInEnabled(this.service)))) {
                // Signed in to the chosen service: buttons may come back, even ones hidden above.
                if ((this.service.getRtmpService().equals("facebook") && FacebookApiHelper.isLoggedIn()) || (this.service.getRtmpService().equals("twitch") && TwitchApiHelper.isLoggedIn(this.service)) || (this.service.getRtmpService().equals("youtube") && YoutubeLiveHelper.isSignedIn(this.service))) {
                    ScreenStreamService screenStreamService7 = this.service;
                    // With limitReached set, none of these buttons are re-shown.
                    if (!screenStreamService7.limitReached) {
                        // Play shows when no pipeline runs or the state is paused. Pause shows
                        // only while playing. Stop always shows.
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
                        FloatingActionButton floatingActionButton3 = this.service.stopButton;
                        if (floatingActionButton3 != null) {
                            floatingActionButton3.show();
                        }
                    }
                } else if (!this.service.nativeIsPipelineUsed()) {
                    FloatingActionButton floatingActionButton4 = this.service.playButton;
                    if (floatingActionButton4 != null) {
                        floatingActionButton4.hide();
                    }
                    FloatingActionButton floatingActionButton5 = this.service.pauseButton;
                    if (floatingActionButton5 != null) {
                        floatingActionButton5.hide();
                    }
                    FloatingActionButton floatingActionButton6 = this.service.stopButton;
                    if (floatingActionButton6 != null) {
                        floatingActionButton6.hide();
                    }
                }
            }
        }
    }
}
