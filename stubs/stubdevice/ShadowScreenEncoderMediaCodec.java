// Stand-in for the device's hardware video encoder fed from the screen (MediaCodec.createInputSurface and the
// frames a VirtualDisplay draws into it), which Robolectric does not provide: a Robolectric shadow of MediaCodec,
// listed in src/test/resources/robolectric.properties (shadows=), on top of Robolectric's ShadowMediaCodec (which
// does the codec's buffer queues). createInputSurface gives a Surface; once the codec is started, a frame source
// thread hands the codec one frame per frame interval (KEY_FRAME_RATE of the configured format, else 30) as the
// screen would, and the codec turns each into an output buffer the app dequeues. A frame is a start code and a
// small picture header (frame number, width, height, time), not pixels.
package stubdevice;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

@Implements(MediaCodec.class)
public class ShadowScreenEncoderMediaCodec extends ShadowMediaCodec {
    @RealObject
    private MediaCodec codec;
    private Surface inputSurface;
    private Thread frameSource;

    @Implementation
    protected Surface createInputSurface() {
        // There is no state check here: Android's createInputSurface throws IllegalStateException
        // unless it is called after configure and before start, but this one gives a new Surface
        // at any time.
        inputSurface = new Surface(new SurfaceTexture(false));
        return inputSurface;
    }

    @Override
    @Implementation
    protected void native_start() {
        super.native_start();
        if (inputSurface != null && frameSource == null) {
            frameSource = new Thread(this::feed, "screen-frames");
            frameSource.setDaemon(true);
            frameSource.start();
        }
    }

    private static int value(MediaFormat format, String key, int otherwise) {
        return format != null && format.containsKey(key) ? format.getInteger(key) : otherwise;
    }

    private void feed() {
        MediaFormat format = getInputFormat();
        int width = value(format, MediaFormat.KEY_WIDTH, 0);
        int height = value(format, MediaFormat.KEY_HEIGHT, 0);
        int rate = Math.max(1, value(format, MediaFormat.KEY_FRAME_RATE, 30));
        long start = System.nanoTime();
        try {
            for (long frame = 0; !Thread.currentThread().isInterrupted(); frame++) {
                int index = codec.dequeueInputBuffer(100_000);
                if (index >= 0) {
                    long timeUs = (System.nanoTime() - start) / 1000;
                    byte[] picture = ("\0\0\0\1frame " + frame + " " + width + "x" + height + " " + timeUs)
                            .getBytes(StandardCharsets.US_ASCII);
                    ByteBuffer buffer = codec.getInputBuffer(index);
                    int size = Math.min(picture.length, buffer.remaining());
                    buffer.put(picture, 0, size);
                    // Only frame 0 is flagged as a key frame, while a real encoder repeats key
                    // frames at the KEY_I_FRAME_INTERVAL of the format.
                    codec.queueInputBuffer(index, 0, size, timeUs, frame == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                }
                Thread.sleep(1000 / rate);
            }
        } catch (InterruptedException | IllegalStateException e) {
            // the codec stopped or was released
        }
    }

    private void stopFrames() {
        if (frameSource != null) {
            frameSource.interrupt();
            frameSource = null;
        }
    }

    @Implementation
    protected void native_stop() {
        stopFrames();
    }

    @Implementation
    protected void native_release() {
        stopFrames();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
