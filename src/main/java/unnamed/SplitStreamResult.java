/*
 * A FetchResult whose URL is the video stream, with the audio stream's URL kept alongside in
 * audioUrl.
 */
package unnamed;

/**
 * Separate video and audio stream URLs.
 */
public class SplitStreamResult extends FetchResult {
    public final String audioUrl;

    public SplitStreamResult(String videoUrl, String audioUrl) {
        super(videoUrl);
        this.audioUrl = audioUrl;
    }
}
