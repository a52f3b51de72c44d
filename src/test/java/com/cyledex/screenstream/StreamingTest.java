package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.preference.EditTextPreference;

import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.service.ScreenStreamService;
import org.freedesktop.gstreamer.NativePipeline;
import unnamed.StreamingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Random;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
    /**
     * Set by open() for each test; JUnit makes a new instance per test, so nothing carries over
     * between tests.
     */
    private AppDriver driver;
    private ScreenStreamService service;
    private ScreenStreamActivity main;
    /**
     * Whether open() lets the driver grant permissions. The recording test clears it before open()
     * so that it sees the storage prompt.
     */
    private boolean grant = true;

    @After
    public void endScreens() {
        // Ends every screen after each test so none keeps running into the next.
        AppDriver.endScreens();
    }

    // Opens the main screen with the device on Wi-Fi at an address of this machine's loopback, the capture
    // prompt and permissions accepted, and the settings given as key, value pairs.
    private void open(String... settings) throws Exception {
        driver = new AppDriver();
        shadowOf((TelephonyManager) driver.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        android.content.SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(driver.app).edit()
                .putBoolean("skip_setup", true);
        // Settings come as key, value pairs, so the index moves by two and the count must be even.
        for (int i = 0; i < settings.length; i += 2) {
            prefs.putString(settings[i], settings[i + 1]);
        }
        prefs.commit();
        shadowOf((ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // WifiInfo's constructor and setInetAddress are not public, so both are reached by
        // reflection.
        WifiInfo wifi = ReflectionHelpers.callConstructor(WifiInfo.class);
        ReflectionHelpers.callInstanceMethod(wifi, "setInetAddress",
                ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName("127.0.0.2")));
        shadowOf((WifiManager) driver.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        driver.grantPermissions = grant;
        // The driver answers the app's requests for a result with RESULT_OK.
        driver.externalResult = Activity.RESULT_OK;
        driver.launch(null);
        driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(30));
        service = driver.service;
        main = (ScreenStreamActivity) driver.current();
        // Without grant no projection will come, so only the state and the end of starting are
        // awaited.
        until(() -> !service.starting && service.state != null && (service.mediaProjection != null || !grant));
    }

    // Lets the app (answered as AppDriver does) and the service's worker threads run until the condition holds
    // (60 s at most).
    private void until(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of at least 100 ms of real sleep, so 60 s or more in all. The looper only
        // advances 250 ms in rounds where the driver had nothing to answer. It returns quietly on
        // timeout, and callers check the condition again.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            if (!driver.step()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
            Thread.sleep(100);
        }
    }

    private void assertState(String state) throws InterruptedException {
        until(() -> state.equals(service.state) && !service.starting && service.ready);
        // lastMessage is the failure text, so a wrong state reports what the service last said.
        assertEquals(service.lastMessage, state, service.state);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // One second of looper time lets the work posted by the click run.
        idle(1);
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String screenTexts() {
        // All visible texts of the window, one per line, so a contains check finds a message
        // wherever it is shown.
        return String.join("\n", AppDriver.visibleTexts(main.getWindow().getDecorView()));
    }

    private String notificationTitle() {
        // The title of the last foreground notification, for example "Streaming: playing".
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    private String broadcastMessages() {
        try {
            // The message extra of every broadcast sent so far; broadcasts without it are skipped.
            return shadowOf(driver.app).getBroadcastIntents().stream()
                    .map(i -> i.getStringExtra("com.cyledex.screenstream.free.gstreamerMessage"))
                    .filter(m -> m != null).collect(Collectors.joining("\n"));
        } catch (ConcurrentModificationException e) {
            // Server threads add broadcasts while the list is read, so the read is retried until
            // it goes through.
            return broadcastMessages(); // the servers' threads send too
        }
    }

    /**
     * In default mode 4 the player page is served at /screen on port 8080. The test fetches it
     * with a desktop browser's user agent, then opens /data and reads 400 bytes of frames. It
     * checks the CLIENT_ADDED and CLIENT_REMOVED broadcasts for its connection before pausing and
     * stopping.
     */
    @Test
    public void localHttpModeIsTheDefaultAndABrowserGetsThePlayerAndTheFrames() throws Exception {
        open();
        // The wait dialog of the startup checks is closed when they end.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals(4, service.networkMode);
        assertEquals("http://127.0.0.2:8080/screen", service.streamUrl);
        assertTrue(screenTexts(), screenTexts().contains("Open this address in a browser: http://127.0.0.2:8080/screen"));
        click(R.id.button_play);
        assertState("PLAYING");
        assertEquals("Streaming: playing", notificationTitle());

        HttpURLConnection page = (HttpURLConnection) new URL(service.streamUrl).openConnection();
        // The page served for this user agent must point its player at '/data', which the next
        // connection opens.
        page.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Chrome/120.0.6099.109 Safari/537.36");
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("url: '/data'"));
        HttpURLConnection data = (HttpURLConnection) new URL("http://127.0.0.2:8080/data").openConnection();
        // A 10 s read timeout makes a stalled stream fail the test instead of hanging it.
        data.setReadTimeout(10000);
        InputStream frames = data.getInputStream();
        byte[] bytes = new byte[400];
        // readFully blocks until all 400 bytes have arrived. The bytes must contain a 0 0 0 1
        // start code followed by "frame ".
        new DataInputStream(frames).readFully(bytes);
        assertTrue(new String(bytes, StandardCharsets.US_ASCII).contains("\0\0\0\1frame "));
        until(() -> broadcastMessages().contains("CLIENT_ADDED//127.0.0.1"));
        assertTrue(broadcastMessages().contains("CLIENT_ADDED//127.0.0.1"));
        // Closing the connection is reported as CLIENT_REMOVED, and the stream stays PLAYING with
        // no client.
        data.disconnect();
        until(() -> broadcastMessages().contains("CLIENT_REMOVED//127.0.0.1"));
        assertTrue(broadcastMessages().contains("CLIENT_REMOVED//127.0.0.1"));
        assertState("PLAYING");

        click(R.id.button_pause);
        assertState("PAUSED");
        click(R.id.button_stop);
        assertState("READY");
    }

    // A free port below the range the system gives outgoing connections, so that none takes it meanwhile.
    private static String freePort() {
        // Starts at a random port in 20000 to 29999 and walks upward. The socket closes on return,
        // so the port is only known free at that moment.
        for (int port = 20000 + new Random().nextInt(10000); ; port++) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return String.valueOf(port);
            } catch (IOException e) {
                // in use
            }
        }
    }

    @Test
    public void tcpRtspAndPlaylistModesShowTheirUrlsPlayAndCopyTheUrl() throws Exception {
        String port = freePort();
        open("network_mode_value", "1", "server_port_value", port);
        assertEquals("tcp://127.0.0.2:" + port, service.streamUrl);
        assertTrue(screenTexts(), screenTexts().contains("Open this address: tcp://127.0.0.2:" + port));
        click(R.id.button_play);
        assertState("PLAYING");
        click(R.id.button_pause);
        assertState("PAUSED");
        shadowOf(main).clickMenuItem(R.id.menu_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(service.streamUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The mode stored in the settings takes effect with the next stop.
        for (String[] mode : new String[][]{{"2", "rtsp://127.0.0.2:" + port + "/screen"}, {"5", "http://127.0.0.2:" + port + "/playlist.m3u8"}}) {
            PreferenceManager.getDefaultSharedPreferences(main).edit().putString("network_mode_value", mode[0]).commit();
            click(R.id.button_stop);
            assertState("READY");
            assertEquals(mode[1], service.streamUrl);
            click(R.id.button_play);
            assertState("PLAYING");
        }
        // The playlist URL shown serves an HLS playlist whose segments hold the encoded video.
        URL playlist = new URL(service.streamUrl);
        // Segments are listed only once some video has been encoded, so the playlist is polled
        // until it has an #EXTINF entry; get returns "" until it is served.
        until(() -> get(playlist).contains("#EXTINF"));
        // The first line not starting with # is a segment URI, which is resolved against the
        // playlist URL.
        String segment = Arrays.stream(get(playlist).split("\n")).filter(line -> !line.startsWith("#")).findFirst().get();
        assertTrue(get(new URL(playlist, segment)).contains("\0\0\0\1frame "));
    }

    /**
     * A failed read returns empty text, so a contains check simply fails and until keeps waiting.
     */
    private static String get(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        } catch (IOException e) {
            return ""; // not (yet) served
        }
    }

    /**
     * Plays the stream, opens settings, sets a new server_port_value on the network screen, and
     * comes back. The main screen's pause and resume leave the service READY on the new port.
     * Destroying the screen cancels its fragment's timer, so scheduling on that timer throws.
     */
    @Test
    public void aPortChangedInTheSettingsRestartsTheStreamOnComingBack() throws Exception {
        open();
        click(R.id.button_play);
        assertState("PLAYING");
        click(R.id.streaming_settings_button);
        PreferenceActivity settings = (PreferenceActivity) driver.runUntil(PreferenceActivity.class, Duration.ofSeconds(10));
        ((PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("network").performClick();
        settings.getSupportFragmentManager().executePendingTransactions();
        String port = freePort();
        ((EditTextPreference) ((PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("server_port_value")).setText(port);
        settings.finish();
        driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(5));
        // Android paused the main screen under the settings and resumes it now.
        ActivityController<?> screen = ReflectionHelpers.<Map<Activity, ActivityController<?>>>getField(driver, "controllers").get(main);
        screen.pause().resume();
        // After the restart the stream is READY, not PLAYING.
        assertState("READY");
        assertEquals("http://127.0.0.2:" + port + "/screen", service.streamUrl);
        // The screen's address watch ends with it.
        StreamingFragment fragment = (StreamingFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        screen.pause().stop().destroy();
        // java.util.Timer throws IllegalStateException when scheduled after cancel, which shows
        // the timer was cancelled on destroy.
        assertThrows(IllegalStateException.class, () -> fragment.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    /**
     * Mode 6 with permissions denied shows the storage message. Granting them and tapping the
     * prompt requests WRITE_EXTERNAL_STORAGE and reaches STOPPED, with the folder as the URL.
     * Playing writes one file over 100 bytes; stopping posts a notification whose text is that
     * file's path, along with a "Recording saved" toast.
     */
    @Test
    public void fileRecordingAsksForStorageThenRecordsAndTellsWhereItIsSaved() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Recordings");
        // With grant false, open() waits without a projection and storage stays denied.
        grant = false;
        open("network_mode_value", "6", "file_recording_path_value", folder.getPath());
        assertTrue(screenTexts(), screenTexts().contains(main.getString(R.string.required_storage_permission_message)));
        driver.grantPermissions = true;
        main.findViewById(R.id.start_service_information_layout).performClick();
        driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(5));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        until(() -> service.mediaProjection != null && !service.starting);
        assertState("STOPPED");
        assertEquals(folder.getPath(), service.streamUrl);

        click(R.id.button_play);
        assertState("PLAYING");
        // Waits for exactly one file of more than 100 bytes, so some video is written before the
        // stop.
        until(() -> folder.listFiles().length == 1 && folder.listFiles()[0].length() > 100);
        click(R.id.button_stop);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        File recording = folder.listFiles()[0];
        // A one-element array lets the lambda keep the notification it found.
        Notification[] saved = new Notification[1];
        until(() -> (saved[0] = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> recording.getPath().equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().orElse(null)) != null);
        assertTrue(new String(Files.readAllBytes(recording.toPath()), StandardCharsets.US_ASCII).contains("\0\0\0\1frame "));
        assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Recording saved", saved[0].extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void customRtmpCountsDownThenGivesTheUrlAndKeyToThePipeline() throws Exception {
        open("network_mode_value", "3", "rtmp_stream_value", "custom", "custom_rtmp_stream_url_value",
                "rtmp://127.0.0.1/live", "custom_rtmp_stream_key_value", "key-42", "start_countdown_value", "3");
        assertState("STOPPED");
        assertTrue(screenTexts(), screenTexts().contains("Ready to stream over RTMP"));
        click(R.id.button_play);
        // Right after the click, the countdown message is both the service's message and shown on
        // screen.
        assertTrue(service.lastStreamingMessage, service.lastStreamingMessage.startsWith("The stream starts in "));
        assertTrue(screenTexts(), screenTexts().contains(service.lastStreamingMessage));
        assertEquals(false, service.streaming);
        // Three seconds of looper time match the start_countdown_value of 3.
        idle(3);
        assertState("PLAYING");
        // The pipeline is held by the service's shadow; its settings map records what the service
        // passed to it.
        NativePipeline pipeline = ReflectionHelpers.getField(Shadow.extract(service), "pipeline");
        assertEquals("rtmp://127.0.0.1/live/key-42", pipeline.settings.get("streamUrl"));
        assertEquals("custom", pipeline.settings.get("rtmpService"));
    }

    /**
     * Sends the pending intent of the action with this title, as a tap on the last foreground
     * notification would; fails when no action has that title.
     */
    private void notificationAction(String title) throws Exception {
        for (Notification.Action action : shadowOf(service).getLastForegroundNotification().actions) {
            if (action.title.toString().equals(title)) {
                action.actionIntent.send();
                idle(1);
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    /**
     * With stream control, stop-on-screen-lock, overlays and storage all allowed, the
     * notification's Play, Pause, Controls and Stop act like the buttons, and a screen-off
     * broadcast stops a recording.
     */
    @Test
    public void notificationActionsActAsTheButtonsAndTheScreenLockStopsARecording() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("allow_stream_control_value", true).putBoolean("stop_with_screen_lock_value", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("network_mode_value", "6", "file_recording_path_value",
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "Recordings").getPath());
        assertState("STOPPED");
        notificationAction("Play");
        assertState("PLAYING");
        notificationAction("Pause");
        assertState("PAUSED");
        // Controls toggles the floating controls, so the test records the current state and waits
        // for the opposite one.
        boolean controls = service.controlsView != null;
        notificationAction("Controls");
        until(() -> (service.controlsView != null) != controls);
        assertEquals(!controls, service.controlsView != null);
        notificationAction("Stop");
        assertState("STOPPED");

        notificationAction("Play");
        assertState("PLAYING");
        // With stop_with_screen_lock_value set, the ACTION_SCREEN_OFF broadcast stops the
        // recording.
        driver.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1);
        assertState("STOPPED");
    }
}
