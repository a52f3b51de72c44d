/*
 * Base for the media encoders. Subclasses carry out prepare, start, pause and release.
 */
package unnamed;

import android.content.Context;
import android.media.MediaCodec;

import java.io.IOException;

/**
 * Common state of an encoder: the codec, its bitrate and whether it was stopped.
 */
public abstract class BaseEncoder {

    // Receives encoder events; the service uses the empty one.
    public interface Callback {
    }

    public final Context context;
    public final Callback callback;
    public MediaCodec codec;
    public int bitrate;
    /**
     * Starts true, so a new encoder counts as stopped until its start has run.
     */
    public volatile boolean stopped = true;

    protected BaseEncoder(Context context, Callback callback, int bitrate) {
        this.context = context;
        this.callback = callback;
        this.bitrate = bitrate;
    }

    public abstract void prepare() throws IOException;

    public abstract void start();

    public abstract void pause();

    public abstract void release();
}
