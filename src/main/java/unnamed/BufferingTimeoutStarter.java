/*
 * Starts a countdown over the player's remaining buffering time, keeps that remaining time current
 * on each one-second tick, and reports a buffering timeout to the player when the time runs out.
 */
package unnamed;

import android.os.CountDownTimer;

public class BufferingTimeoutStarter implements Runnable {
    public final BufferingPlayer player;

    public BufferingTimeoutStarter(BufferingPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.bufferingTimer = new CountDownTimer(
            player.bufferingTimeRemaining, 1000
        ) {
            /**
             * Callback fired when the time is up.
             */
            @Override
            public void onFinish() {
                player.notifyEvent("TIMEOUT_BUFFERING", (EventData.Param[]) null);
                player.bufferingState = 2;
                player.onBufferingTimedOut();
                player.setStatus(2);
            }

            /**
             * Callback fired on regular interval.
             *
             * @param millisUntilFinished The amount of time until finished.
             */
            @Override
            public void onTick(final long millisUntilFinished) {
                // Storing the remainder lets a later run resume from it; for example, a 5000 ms
                // budget that has ticked down to 3000 restarts at 3000.
                player.bufferingTimeRemaining = millisUntilFinished;
            }
        };

        player.bufferingTimer.start();
    }
}
