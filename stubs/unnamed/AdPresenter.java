// Stand-in for the AppLovin SDK's video ad presenter (not served here): plays the ad video and mutes or unmutes
// it, showing the state on its mute button.
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

public class AdPresenter {
    public MediaPlayer mediaPlayer;
    public View muteButton;
    public boolean videoMuted;

    public void updateMuteState(boolean muted) {
        float volume = muted ? 0f : 1f;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
        if (muteButton != null) {
            muteButton.setActivated(muted);
        }
    }
}
