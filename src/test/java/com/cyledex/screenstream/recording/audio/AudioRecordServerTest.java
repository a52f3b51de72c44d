/*
 * Tests that start the screen-streaming root helpers from their `main` methods and drive them as
 * the streaming service does. The first test runs `AudioRecordServer.main` on its own thread and
 * talks to it over a local TCP socket with text commands. It checks each integer reply, and while
 * that server is still up it also probes it through the service and the audio settings screen. The
 * second test starts `AudioRecordService` through a service-manager shadow that keeps what is
 * registered, then calls it through its AIDL interface. Both tests share a Robolectric
 * `AudioRecord` source, set up in the instance initializer, that logs every recorder it serves and
 * that recorder's audio source.
 */
package com.cyledex.screenstream.recording.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.os.ServiceManager;

import androidx.preference.ListPreference;

import com.cyledex.screenstream.PreferenceActivity;
import com.cyledex.screenstream.PreferenceFragment;
import com.cyledex.screenstream.service.IAudioRecordService;
import com.cyledex.screenstream.service.ScreenStreamService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import unnamed.ServiceManagerCompat;

/** The root helper programs, started from their main and driven as the streaming service drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecordServerTest {
    /**
     * Filled from recorder threads and read on the test thread, so the list is copy-on-write.
     * Tests count distinct recorders through a `HashSet`, so a recorder logged more than once
     * counts once.
     */
    private final List<Integer> sources = new CopyOnWriteArrayList<>();
    private final List<AudioRecord> records = new CopyOnWriteArrayList<>();

    {
        // Each read of a recording gives bytes 0, 1, 2, ... and notes the audio source it was made with.
        ShadowAudioRecord.setSourceProvider(record -> {
            sources.add(record.getAudioSource());
            records.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                    // Writes byte i at index i of each read, so `audio[100]` equals 100. That
                    // holds because 100 still fits in a signed byte.
                    for (int i = 0; i < size; i++) {
                        buffer.put(i, (byte) i);
                    }
                    // Always reports a full read of the requested size, so the server never sees a
                    // short read from this source.
                    return size;
                }
            };
        });
    }

    @After
    public void clearSource() {
        // The provider is static shadow state, so it is cleared after each test and does not leak
        // into later tests in the same process.
        ShadowAudioRecord.clearSource();
    }

    private static int readInt(DataInputStream in) throws Exception {
        byte[] b = new byte[4];
        in.readFully(b);
        // Reply integers are read in the platform's native byte order. This only agrees with the
        // server's byte order because both run in the same process on the same machine.
        return ByteBuffer.wrap(b).order(ByteOrder.nativeOrder()).getInt();
    }

    private static Socket connect() throws Exception {
        // Retries only on `ConnectException`, 100 ms apart, for about 102 tries (roughly 10 s).
        // This gives the server thread time to bind before the test gives up.
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", 45554);
            } catch (java.net.ConnectException e) {
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void serverAnswersTheAudioCommands() throws Exception {
        List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.add(audio));
        // Passes the absolute path of a folder that does not exist as the server's only argument.
        // The server must still come up and answer.
        Thread server = new Thread(() -> AudioRecordServer.main(new String[]{new File("absent-libs").getAbsolutePath()}));
        server.start();
        // A client that reads before starting and then ends its side: the server stays up and closes the connection.
        try (Socket early = connect()) {
            early.getOutputStream().write("READAUDIO".getBytes());
            early.shutdownOutput();
            early.setSoTimeout(5000);
            // A return of -1 means the server closed its side without sending any reply bytes.
            assertEquals(-1, early.getInputStream().read());
        }
        try (Socket socket = connect()) {
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.write("STARTAUDIO/48000/1/0".getBytes());
            // The server answers a start with the recorder state as one native-order integer.
            assertEquals(AudioRecord.STATE_INITIALIZED, readInt(in));
            out.write("READAUDIO".getBytes());
            int length = readInt(in);
            // A read reply is a length integer followed by that many bytes. The length must be
            // positive and a multiple of 4.
            assertTrue(length > 0 && length % 4 == 0);
            byte[] audio = new byte[length];
            in.readFully(audio);
            assertEquals(100, audio[100]);
            // The start command's last field was 0, so nothing was sent to playback.
            assertTrue(played.isEmpty());

            out.write("STOPAUDIO".getBytes());
            // `STOPAUDIO` sends no reply to wait on, and commands carry no delimiter. The pause
            // keeps it from reaching the server joined to the next command.
            Thread.sleep(300);
            // shorter than the first STARTAUDIO: playback reads as 1, not as "10"
            out.write("STARTAUDIO/8000/1/1".getBytes());
            assertEquals(AudioRecord.STATE_INITIALIZED, readInt(in));
            out.write("READAUDIO".getBytes());
            // Drains the whole audio reply so the next integer read stays aligned with the stream.
            in.readFully(new byte[readInt(in)]);
            // With the last start field set to 1, the server also plays the recorded audio.
            assertFalse(played.isEmpty());
            // A new start releases the running recorder; a rate below the recorder's range is answered as failed.
            AudioRecord running = records.get(records.size() - 1);
            out.write("STARTAUDIO/1000/1/0".getBytes());
            assertEquals(AudioRecord.STATE_UNINITIALIZED, readInt(in));
            assertEquals(AudioRecord.STATE_UNINITIALIZED, running.getState());
            // Must run before `STOPSERVER`, because the probe needs the server to still be
            // listening.
            assertInternalAudioFound();
            out.write("STOPSERVER".getBytes());
            // Waits up to 10 s for `main` to return after `STOPSERVER`. The test then checks that
            // the thread has really ended.
            server.join(10000);
            assertFalse(server.isAlive());
        }
    }

    // Run while the server started by serverAnswersTheAudioCommands runs (it keeps its socket to the process's end):
    // the service's port probe finds it; the settings' audio screen, which on this SDK level asks
    // for the RECORD_AUDIO grant instead of the port, then keeps the internal sources 8 and 9.
    private void assertInternalAudioFound() {
        Application app = RuntimeEnvironment.getApplication();
        ScreenStreamService service = Robolectric.buildService(ScreenStreamService.class).create().get();
        // Any `bindService` for `ScreenStreamService` now gets this service's own binder, so the
        // settings screen talks to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenStreamService.class), service.onBind(new Intent()));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Runs AsyncTask work inline, so the port probe and the screen's background work finish
        // before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(service.isPortOpen(45554));
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class, new Intent(app, PreferenceActivity.class)
                .putExtra("settings", "audio").putExtra("fragment", PreferenceFragment.class.getName())).setup().get();
        // Lets the posted main-thread work run so the fragment has built its preferences before
        // they are looked up.
        ShadowLooper.idleMainLooper();
        PreferenceFragment.service = null;
        ListPreference source = ((PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("audio_source_value");
        // The expected values are the source list in order, with 6 and 7 absent.
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "8", "9"), Arrays.stream(source.getEntryValues()).map(String::valueOf).collect(Collectors.toList()));
    }

    /** Robolectric's service manager drops added services; this one keeps them, as Android's does. */
    @Implements(value = ServiceManager.class, isInAndroidSdk = false)
    public static class KeepingServiceManager extends ShadowServiceManager {
        /**
         * Registrations and lookups can come from different threads (service main, binder client,
         * test), so a concurrent map is used.
         */
        private static final Map<String, IBinder> added = new ConcurrentHashMap<>();

        @Implementation
        protected static void addService(String name, IBinder service) {
            added.put(name, service);
        }

        @Implementation
        protected static IBinder getService(String name) {
            IBinder service = added.get(name);
            // Names that were never added fall back to Robolectric's own service manager.
            return service != null ? service : ShadowServiceManager.getService(name);
        }
    }

    @Test
    @Config(shadows = KeepingServiceManager.class)
    public void audioServiceRegistersAndRecordsFromRemoteSubmix() throws Exception {
        // Called at once after construction, before its worker thread has run.
        new AudioRecordService().setValue(1);
        // `main` registers the service under `AudioRecordService` and returns, so the lookup below
        // can find it.
        AudioRecordService.main(new String[0]);
        IAudioRecordService client = IAudioRecordService.Stub.asInterface(
                ServiceManagerCompat.getService("AudioRecordService"));
        client.setValue(3);
        client.startAudioRecordTest();
        // The first test recording ends, so the worker takes the second.
        client.startAudioRecordTest();
        // Polls for up to about 5 s (500 tries of 10 ms) until two distinct recorders have been
        // handed out by the worker.
        for (int i = 0; i < 500 && new HashSet<>(records).size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, new HashSet<>(records).size());
        // The first test recorder has been released by the time the second one exists.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, records.get(0).getState());
        // Every recorder made through the service, including the one after `setValue(3)`, used the
        // remote-submix source.
        assertEquals(Set.of(MediaRecorder.AudioSource.REMOTE_SUBMIX), new HashSet<>(sources));
    }
}
