/*
 * Runnable that splits a status message on '//' into a kind and an argument, then updates the
 * streaming fragment's controls. STATE messages post a playing, paused or stopped update to the UI
 * thread when the fragment is attached; READY and RESET change nothing. STREAMING_REQUEST_INIT
 * disables the play, pause and stop buttons, and STREAMING_REQUEST_END enables them again. Both
 * act on the buttons directly on whatever thread runs this.
 */
package unnamed;

import android.widget.ImageButton;

public class PlaybackStateUpdater implements Runnable {

    public final StreamingFragment fragment;
    public final String message;

    public PlaybackStateUpdater(final StreamingFragment fragmentValue, final String messageValue) {
        super();

        fragment = fragmentValue;
        message = messageValue;
    }

    @Override
    public void run() {

        // For example, 'STATE//PAUSED' splits into 'STATE' and 'PAUSED'.
        String[] messageArray = message.split("//");

        if (messageArray[0].equals("STATE")) {

            // The attachment check applies only to STATE messages; the button branches below run
            // whether or not the fragment is added.
            if (!fragment.isAdded())
                return;

            if (messageArray[1] != null && !messageArray[1].equals("READY")) {

                if (messageArray[1].equals("PLAYING")) {

                    // If the activity is null, the update is dropped without notice; the same
                    // holds for the paused and stopped branches.
                    if (fragment.getActivity() != null)
                        fragment.getActivity().runOnUiThread(new PlayingUpdate(fragment));

                } else if (messageArray[1].equals("PAUSED")) {

                    if (fragment.getActivity() != null)
                        fragment.getActivity().runOnUiThread(new PausedUpdate(fragment));

                } else if (messageArray[1].equals("RESET")) {

                } else if (messageArray[1].equals("STOPPED")) {

                    if (fragment.getActivity() != null)
                        fragment.getActivity().runOnUiThread(new StoppedUpdate(fragment));

                }
            }

        } else if (messageArray[0].equals("STREAMING_REQUEST_INIT")) {

            // Each button is checked on its own, so a missing one is skipped while the others are
            // still updated.
            ImageButton playButton = fragment.playButton;
            if (playButton != null)
                playButton.setEnabled(false);

            ImageButton pauseButton = fragment.pauseButton;
            if (pauseButton != null)
                pauseButton.setEnabled(false);

            ImageButton stopButton = fragment.stopButton;
            if (stopButton != null)
                stopButton.setEnabled(false);

        } else if (messageArray[0].equals("STREAMING_REQUEST_END")){

            ImageButton playButton = fragment.playButton;
            if (playButton != null)
                playButton.setEnabled(true);

            ImageButton pauseButton = fragment.pauseButton;
            if (pauseButton != null)
                pauseButton.setEnabled(true);

            ImageButton stopButton = fragment.stopButton;
            if (stopButton != null)
                stopButton.setEnabled(true);

        } else if (messageArray[0].equals("ERROR")) {

        } else if (messageArray[0].equals("CLIENT_ADDED")) {

        } else if (messageArray[0].equals("CLIENT_REMOVED")) {

        }

    }
}
