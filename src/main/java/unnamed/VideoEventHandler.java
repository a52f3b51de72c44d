/*
 * Callbacks for a player's first drawn frame and for its video's width and height.
 */
package unnamed;

/** Receives a video player's first rendered frame and its video size. */
public interface VideoEventHandler {
    void onFirstFrame();

    void onVideoSize(int width, int height);
}
