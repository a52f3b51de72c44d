// Stand-in for the ad SDK's video player (not served here): its buffering timer and state, its status, and the
// events it sends to its listener.
package unnamed;

import android.os.CountDownTimer;

public class BufferingPlayer {
    public interface EventListener {
        void onEvent(String name, EventData.Param[] params);
    }

    public CountDownTimer bufferingTimer;
    public long bufferingTimeRemaining;
    public int bufferingState;
    public int status;
    public EventListener listener;

    public BufferingPlayer(long bufferingTimeout) {
        bufferingTimeRemaining = bufferingTimeout;
    }

    public void notifyEvent(String name, EventData.Param[] params) {
        if (listener != null) {
            listener.onEvent(name, params);
        }
    }

    /** Buffering took too long: the timer is done and nothing is left of the timeout. */
    public void onBufferingTimedOut() {
        bufferingTimer = null;
        bufferingTimeRemaining = 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
