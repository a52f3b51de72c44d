/*
 * Drives a surface-input video encoder for screen capture. prepare must run before start: it
 * configures the codec and creates inputSurface. The first start starts the codec, picks the
 * target surface for the VirtualDisplay and spawns a drain thread that pulls encoded buffers until
 * stopped is set; a later start only resumes. drawFrame runs on frameThread for each reader image.
 * release sets stopped, waits for the drain thread, then detaches the display and frees the
 * reader, thread, codec and surface, in that order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Encodes the screen of the service's MediaProjection: a VirtualDisplay renders into the codec's
 * input surface, directly or, with overlays or reversed colours, through an ImageReader whose
 * frames are drawn with the overlays. The codec header goes to nativeSaveFormat and each encoded
 * frame to nativeWriteVideoBuffer. While paused, frames are dropped. Android 14 allows one
 * VirtualDisplay per projection, so later encoders of the same projection reuse it.
 */
public class MediaEncoder extends BaseEncoder {

    public final int width;
    public final int height;
    public final int dpi;
    public final int framerate;
    public final String mimeType;
    public final boolean reverseColor;
    public final int keyFrameInterval;
    public final boolean backgroundMode;
    public final Collection<Overlay> overlays;
    /**
     * Shared by all instances: the display last created and the projection it came from. start
     * compares displayProjection with the service's current projection to decide between reusing
     * the display and replacing it.
     */
    public static VirtualDisplay display;
    public static MediaProjection displayProjection;
    /**
     * Made by prepare from the codec. Frames reach the codec only through this surface, either
     * straight from the display or drawn by drawFrame.
     */
    public Surface inputSurface;
    /**
     * Once started, this is the same object as display; release only detaches its surface so the
     * display can be reused.
     */
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;
    public HandlerThread frameThread;
    public Thread drainThread;
    /**
     * Volatile because pause and start write it on the caller's thread while drain reads it on the
     * drain thread.
     */
    public volatile boolean paused;
    /**
     * Set by the first start; later starts only resume. release also uses it to decide whether
     * codec.stop may be called.
     */
    public boolean started;

    public MediaEncoder(Context context, Callback callback, int width, int height, int dpi, int bitrate,
                        int framerate, String mimeType, boolean reverseColor, int keyFrameInterval,
                        boolean backgroundMode, Collection<Overlay> overlays) {
        super(context, callback, bitrate);
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.framerate = framerate;
        this.mimeType = mimeType;
        this.reverseColor = reverseColor;
        this.keyFrameInterval = keyFrameInterval;
        this.backgroundMode = backgroundMode;
        this.overlays = overlays;
    }

    @Override
    public void prepare() throws IOException {
        // COLOR_FormatSurface makes the codec take its input from a Surface instead of byte
        // buffers. keyFrameInterval is in seconds, as MediaFormat defines for
        // KEY_I_FRAME_INTERVAL.
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
        codec = MediaCodec.createEncoderByType(mimeType);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface must come after configure and before the codec is started.
        inputSurface = codec.createInputSurface();
    }

    @Override
    public void start() {
        // Cleared before either branch, so a resume starts writing frames again.
        paused = false;
        if (started) {
            // Resuming: the next frame the receivers get is a key frame.
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(params);
            return;
        }
        started = true;
        // stopped is inherited, and drain loops only while it is false.
        stopped = false;
        codec.start();
        Surface target = inputSurface;
        // The ImageReader path is used only when frames must be changed; otherwise the display
        // renders straight into the codec surface with no copy.
        if (reverseColor || (overlays != null && !overlays.isEmpty())) {
            // Gives the reader callbacks their own looper, so drawing never runs on the thread
            // that called start.
            frameThread = new HandlerThread("MediaEncoderFrames");
            frameThread.start();
            // Room for 2 images lets the display fill one while drawFrame holds the other.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {

                @Override
                public void onImageAvailable(ImageReader reader) {
                    drawFrame(reader);
                }

            }, new Handler(frameThread.getLooper()));
            target = imageReader.getSurface();
        }
        // The cast throws ClassCastException unless context is the ScreenStreamService.
        ScreenStreamService service = (ScreenStreamService) context;
        if (display != null && displayProjection == service.mediaProjection) {
            display.resize(width, height, dpi);
            display.setSurface(target);
        } else {
            // A display made from an older projection is released before the new one is created,
            // so at most one display exists at a time.
            if (display != null) {
                display.release();
            }
            // The AUTO_MIRROR flag makes the virtual display show the device screen's content.
            display = service.mediaProjection.createVirtualDisplay("MediaEncoder", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, target, null, null);
            displayProjection = service.mediaProjection;
        }
        virtualDisplay = display;
        drainThread = new Thread(new Runnable() {

            @Override
            public void run() {
                drain();
            }

        }, "MediaEncoderDrain");
        drainThread.start();
    }

    // Copies one screen frame to the codec surface, with the overlays under and over it.
    public void drawFrame(ImageReader reader) {
        // acquireLatestImage drops older queued images and returns null when none is queued, so a
        // slow draw skips frames instead of falling behind.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            // Callbacks still queued after release close their image but draw nothing, since
            // inputSurface may already be released.
            if (stopped) {
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            // Pixels per row including padding. For example, a row stride of 4352 bytes at 4 bytes
            // per pixel gives 1088 columns for a 1080-wide frame, so the bitmap can be wider than
            // the frame.
            int rowWidth = plane.getRowStride() / plane.getPixelStride();
            Bitmap frame = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
            // The last row may end without its padding, so the pixels are copied into a full buffer.
            ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
            pixels.put(plane.getBuffer());
            pixels.rewind();
            frame.copyPixelsFromBuffer(pixels);
            // Copied once, so both drawing passes see the same overlays even if the collection
            // changes meanwhile.
            List<Overlay> current = overlays != null ? new ArrayList<>(overlays) : new ArrayList<Overlay>();
            // lockHardwareCanvas exists from API 23; older releases use the software canvas.
            Canvas canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? inputSurface.lockHardwareCanvas() : inputSurface.lockCanvas(null);
            try {
                // Opaque black first, so no area the frame or overlays leave uncovered keeps its
                // previous content.
                canvas.drawColor(0xff000000);
                for (Overlay overlay : current) {
                    // Background overlays are drawn before the screen image so they end up under
                    // it; the others are drawn after it, on top.
                    if (overlay.background) {
                        overlay.draw(canvas, width, height);
                    }
                }
                Paint paint = null;
                if (reverseColor) {
                    paint = new Paint();
                    // The matrix turns red, green and blue each into 255 minus itself and keeps
                    // alpha, so white becomes black.
                    paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                            -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
                }
                // Only the left width columns of the bitmap are drawn, which leaves out the row
                // padding.
                canvas.drawBitmap(frame, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
                for (Overlay overlay : current) {
                    if (!overlay.background) {
                        overlay.draw(canvas, width, height);
                    }
                }
            } finally {
                // In finally, so the canvas is always posted even if an overlay throws; a surface
                // left locked could not be locked again.
                inputSurface.unlockCanvasAndPost(canvas);
            }
            frame.recycle();
        } finally {
            // Closing returns the image to the reader; with only 2 images, an unclosed one would
            // stall the display.
            image.close();
        }
    }

    // Hands the codec output to the native pipeline until the encoder is stopped.
    public void drain() {
        // The dequeue timeout is 10000 µs, so stopped is checked again at least every 10 ms.
        ScreenStreamService service = (ScreenStreamService) context;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!stopped) {
            int index;
            try {
                index = codec.dequeueOutputBuffer(info, 10000L);
            } catch (IllegalStateException ex) {
                break;
            }
            // Reported once before the first encoded frame. csd-0 and csd-1 hold the codec setup
            // data (for H.264 the SPS and PPS), which goes to native code as the stream header.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                byte[] header1 = bytes(format.getByteBuffer("csd-0"));
                byte[] header2 = bytes(format.getByteBuffer("csd-1"));
                service.nativeSaveFormat(header1, header1.length, header2, header2.length);
            } else if (index >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                // Config buffers are skipped because their data already went out through
                // nativeSaveFormat. Empty buffers, and all frames while paused, are dropped, but
                // every dequeued buffer is still released so the codec keeps running.
                if (!paused && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    // position and limit cut the buffer to this frame's bytes, and slice hands
                    // native code a buffer that starts at 0.
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    service.nativeWriteVideoBuffer(buffer.slice(), info.size, info.presentationTimeUs);
                }
                codec.releaseOutputBuffer(index, false);
            }
        }
    }

    /**
     * Copies the remaining bytes through a duplicate, so the codec's buffer keeps its position. A
     * null buffer gives an empty array, so a missing csd-1 is passed with length 0.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        if (buffer == null) {
            return new byte[0];
        }
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        return data;
    }

    @Override
    public void pause() {
        // Frames are still encoded and drained, just not written; start ends the pause.
        paused = true;
    }

    @Override
    public void release() {
        // Set first so drain and drawFrame stop before their resources are freed.
        stopped = true;
        if (drainThread != null) {
            try {
                // Waits at most one second; drain sees stopped within one 10 ms dequeue.
                drainThread.join(1000L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (virtualDisplay != null) {
            // Only detached, not released: the static display may be reused by the next encoder of
            // the same projection.
            virtualDisplay.setSurface(null);
        }
        if (imageReader != null) {
            imageReader.close();
        }
        if (frameThread != null) {
            frameThread.quitSafely();
        }
        if (codec != null) {
            try {
                // stop is valid only on a started codec; an encoder that was prepared but never
                // started goes straight to release.
                if (started) {
                    codec.stop();
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            codec.release();
        }
        // Released last, once neither the display nor the codec uses it.
        if (inputSurface != null) {
            inputSurface.release();
        }
    }
}
