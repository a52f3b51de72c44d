/*
 * Captures other apps' playback and feeds it to the streaming service. The constructor builds the
 * capture config and AudioRecord and turns their failures into IOException. start launches one
 * reader thread that loops while running. pause and start only flip a volatile flag that the loop
 * checks. release clears running, waits up to a second for the thread and frees the recorder, so
 * start must not follow release.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records what other apps play (Android 10 playback capture through the MediaProjection) as
 * 44.1 kHz stereo 16-bit PCM and writes each buffer to the running service's pipeline with its
 * time in microseconds. While paused the buffers are read and dropped.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class AudioRecorder {

    // Receives recorder events; the service uses the empty one.
    public interface Listener {
    }

    public static final int SAMPLE_RATE = 44100;

    public final MediaProjection projection;
    public final Listener listener;
    public AudioRecord record;
    public Thread thread;
    public volatile boolean running;
    public volatile boolean paused;
    public final int bufferSize;

    // Sets up the capture of other apps' audio; IOException when it can't be had.
    public AudioRecorder(MediaProjection projection, Listener listener) throws IOException {
        this.projection = projection;
        this.listener = listener;
        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(SAMPLE_RATE)
                .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                .build();
        // Twice the platform minimum, so one read can take a larger block; the same size is used
        // for the direct buffer and for each read.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT) * 2;
        try {
            record = new AudioRecord.Builder()
                    .setAudioFormat(format)
                    .setBufferSizeInBytes(bufferSize)
                    .setAudioPlaybackCaptureConfig(config)
                    .build();
        } catch (SecurityException | IllegalStateException | UnsupportedOperationException ex) {
            throw new IOException("Cannot record internal audio", ex);
        }
    }

    // Starts recording, or resumes after pause.
    public void start() {
        // A paused recorder resumes by clearing the flag alone, since the thread and recording are
        // still live.
        paused = false;
        if (running) {
            return;
        }
        record.startRecording();
        running = true;
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
                // Timestamps count from when the reader thread begins, not from the first buffer
                // delivered.
                long startNanos = System.nanoTime();
                while (running) {
                    buffer.clear();
                    int read = record.read(buffer, bufferSize);
                    // The service is looked up anew for each buffer, so buffers read while no
                    // service is running are dropped.
                    ScreenStreamService service = StreamingFragment.streamService;
                    if (read > 0 && !paused && service != null) {
                        // The microsecond time is nanoseconds divided by 1000, e.g. 2,500,000,000
                        // ns gives 2,500,000 µs.
                        ScreenStreamService.invokeInternalAudioBuffer(service, buffer, read,
                                (System.nanoTime() - startNanos) / 1000L);
                    }
                }
            }

        }, "AudioRecorder");
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        running = false;
        if (thread != null) {
            try {
                // The wait is capped at one second, and the recorder is stopped after it.
                thread.join(1000L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (record != null) {
            record.stop();
            record.release();
            record = null;
        }
    }
}
