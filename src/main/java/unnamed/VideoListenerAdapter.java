/*
 * Adapts player video callbacks to a VideoEventHandler. It passes on first-frame and size events
 * and leaves surface size changes to the interface's default method.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.video.VideoListener;

import java.io.Serializable;

public class VideoListenerAdapter implements VideoListener, Serializable {
    public static final long serialVersionUID = 2271362874618772131L;

    public VideoEventHandler listener;

    public VideoListenerAdapter(@NonNull final VideoEventHandler videoListener) {
        listener = videoListener;
    }

    @Override
    public void onRenderedFirstFrame() {
        listener.onFirstFrame();
    }

    @Override
    public void onVideoSizeChanged(
            final int width, final int height, final int unappliedRotationDegrees,
            final float pixelWidthHeightRatio) {
        // Only the width and height are passed on; the rotation and the pixel aspect ratio are
        // dropped.
        listener.onVideoSize(width, height);
    }

    @Override
    public void onSurfaceSizeChanged(final int width, final int height) {
        VideoListener.super.onSurfaceSizeChanged(width, height);
    }
}
