/*
 * Drives the streaming service's floating windows (the control arc, camera preview, drawing
 * canvas, Twitch and YouTube chat, and saved window positions) the way a user would, under
 * Robolectric. Each test calls streaming() to reach the main screen with overlays allowed and
 * screen capture accepted. It then clicks views held as fields on the returned service and idles
 * the main looper so posted work runs. Worker threads answer on their own time, so awaitState and
 * shownChat poll with real sleeps between zero-length looper idles. Static state in helper classes
 * and in the activity outlives a test, so newProcess resets it after each one.
 */
package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.ui.DrawingView;
import com.cyledex.screenstream.ui.MovableLinearLayout;
import com.flask.colorpicker.ColorPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import org.json.JSONObject;

import unnamed.ArcPosition;
import unnamed.AuthorizationService;
import unnamed.ChatAuthor;
import unnamed.TwitchApiHelper;
import unnamed.YouTubeLive;
import unnamed.YoutubeLiveHelper;
import unnamed.TwitchApiServer;
import unnamed.BillingHelper;
import unnamed.PurchaseInfo;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own driver and preference
     * handle.
     */
    AppDriver driver = new AppDriver();
    /**
     * The app's default preference file, the one the service reads; writes below use commit() so
     * they are on disk before the launch reads them.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(driver.app);

    @After
    public void newProcess() {
        // Each of these static values would otherwise leak into the next test's session, for
        // example a running YouTube chat timer or a Twitch token that makes chat connect at once.
        AppDriver.endScreens();
        BillingHelper.clearPurchases();
        ScreenStreamActivity.IS_SUBSCRIBED = false;
        TwitchApiHelper.authState = null;
        TwitchApiHelper.accessToken = TwitchApiHelper.channel = null;
        YoutubeLiveHelper.cancelChatTimer();
        YoutubeLiveHelper.authState = null;
        YoutubeLiveHelper.liveChatId = null;
        // Set by the YouTube tests to point the ingest at a local address.
        System.clearProperty("youtube.ingest");
    }

    /** The main screen reached with the overlay permission granted, streaming over HTTP on a free port. */
    ScreenStreamService streaming() throws Exception {
        shadowOf((TelephonyManager) driver.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        // Without the overlay permission the service cannot add its floating windows.
        ShadowSettings.setCanDrawOverlays(true);
        // Port 0 makes the OS pick a free port; the socket closes at the end of the block, so the
        // service can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            // The port is stored as a string because the setting is a text preference; skip_setup
            // and the stream-control switch are set before launch so the main screen and the
            // floating controls come up directly.
            prefs.edit().putBoolean("skip_setup", true).putBoolean("allow_stream_control_value", true).putString("server_port_value", "" + free.getLocalPort()).commit();
        }
        driver.grantPermissions = true;
        driver.launch(null);
        // As the user accepting the screen capture prompt when the main screen asks for it.
        for (int waited = 0; waited < 60 && (driver.service.projectionIntent == null || !(driver.current() instanceof ScreenStreamActivity)); ) {
            ShadowActivity.IntentForResult capture = driver.current() == null ? null
                    : shadowOf(driver.current()).peekNextStartedActivityForResult();
            // Only the low 16 bits of the request code are compared, so a code carrying extra
            // upper bits still matches.
            if (capture != null && (capture.requestCode & 0xffff) == 4) {
                // Both queued start records are consumed first, so later peeks see the next
                // request rather than this one again.
                shadowOf(driver.app).getNextStartedActivity();
                shadowOf(driver.current()).getNextStartedActivityForResult();
                // Delivering RESULT_OK with the capture intent stands for the user accepting the
                // prompt.
                shadowOf(driver.current()).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
            } else if (!driver.step()) {
                idle(1);
                waited++;
            }
        }
        // Allows up to 5 more seconds for the main screen to be the current activity before the
        // service is handed back.
        driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(5));
        return driver.service;
    }

    /** The main screen's play button, for a live stream whose start waits on its service's answer. */
    void play(ScreenStreamService service) throws InterruptedException {
        // Three idle seconds let the main screen finish its posted setup before the play button is
        // clicked.
        idle(3);
        driver.current().findViewById(R.id.button_play).performClick();
        awaitState(service, "PLAYING");
    }

    /** The service's state once its worker threads have answered (10 s at most). */
    void awaitState(ScreenStreamService service, String state) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit; each round sleeps in real time for worker
        // threads, then idles for zero seconds so callbacks they posted to the main thread run.
        for (int i = 0; i < 200 && !state.equals(service.state); i++) {
            Thread.sleep(50);
            idle(0);
        }
        // Asserting after the loop reports the actual state when the limit runs out.
        assertEquals(state, service.state);
    }

    void idle(int seconds) {
        // Advances the paused main looper's clock and runs every task due within that span; 0 runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void floatingControlsOpenAsAnArcAndDriveTheStream() throws Exception {
        // Location top_left should place the window at 0,0, and transparency 3 should come out as
        // alpha 0.7, checked below to within 0.01.
        prefs.edit().putString("stream_control_location_value", "top_left").putInt("stream_control_transparency_value", 3).commit();
        ScreenStreamService service = streaming();
        idle(1);
        // The controls are added as a window, so their layout params are WindowManager params and
        // carry the window's x and y.
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) service.controlsView.getLayoutParams();
        assertEquals(0, window.x);
        assertEquals(0, window.y);
        assertEquals(0.7f, service.controlsView.getAlpha(), 0.01f);
        assertEquals(ArcPosition.TOP_LEFT, service.arcLayout.arc);
        // The free edition hides the drawing button; chat belongs to Twitch and YouTube only.
        assertTrue(service.drawButton.isOrWillBeHidden());
        assertTrue(service.chatButton.isOrWillBeHidden());
        // The first menu click opens the arc; a first child with a right edge above 0 shows the
        // arc was actually laid out, not just made visible.
        service.menuButton.performClick();
        idle(1);
        assertEquals(View.VISIBLE, service.menuLayout.getVisibility());
        assertEquals(View.VISIBLE, service.controlsView.getVisibility());
        assertTrue(service.arcLayout.getChildAt(0).getRight() > 0);
        service.playButton.performClick();
        // Long idles give the service's start path time; awaitState then polls the worker-thread
        // answer.
        idle(5);
        awaitState(service, "PLAYING");
        assertTrue(service.playButton.isOrWillBeHidden());
        service.muteButton.performClick();
        idle(1);
        // The drawable's source resource shows which icon the mute button now shows.
        assertEquals(R.drawable.ic_volume_off_white_36dp, shadowOf(service.muteButton.getDrawable()).getCreatedFromResId());
        service.pauseButton.performClick();
        idle(5);
        awaitState(service, "PAUSED");
        // A second menu click closes the arc, leaving its layout GONE.
        service.menuButton.performClick();
        idle(1);
        assertEquals(View.GONE, service.menuLayout.getVisibility());
        service.stopButton.performClick();
        idle(5);
        awaitState(service, "READY");
    }

    @Test
    public void cameraPreviewShowsTheFacingSetWithItsEffectAndCyclesSizeAndSwitches() throws Exception {
        // Two cameras are registered with the shadow: index 0 faces back and index 1 faces front,
        // so cameraId tells which facing was opened.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Only the effect is set, and the front camera at index 1 is expected.
        prefs.edit().putBoolean("allow_camera_value", true).putString("camera_effect_value", "toon").commit();
        ScreenStreamService service = streaming();
        idle(1);
        service.cameraButton.performClick();
        driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(3));
        assertTrue(service.cameraStarted);
        assertEquals(1, service.cameraId);
        assertTrue(service.cameraRenderer.filter instanceof GPUImageToonFilter);
        MovableLinearLayout preview = service.cameraPreviewView;
        assertNotNull(preview.getWindowToken());
        // The new effect is applied by the explicit updateCameraEffect call that follows the
        // write.
        prefs.edit().putString("camera_effect_value", "chroma_key_green").commit();
        service.updateCameraEffect();
        assertTrue(service.cameraRenderer.filter instanceof GPUImageChromaKeyBlendFilter);
        // A tap without drag takes the next preview size and restarts the preview.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(1);
        // The default of 1 is only what a missing key returns; 2 shows the stored size advanced.
        assertEquals(2, prefs.getInt("camera_size_value", 1));
        // The restart builds a new preview view, so the old reference no longer matches.
        assertTrue(service.cameraPreviewView != preview && service.cameraStarted);
        // A long press switches to the back camera.
        service.cameraPreviewView.performLongClick();
        idle(1);
        // Facing is stored as a string camera index, "0" for the back camera.
        assertEquals("0", prefs.getString("camera_facing_value", "1"));
        assertEquals(0, service.cameraId);
        // Shown when the stream was paused, the preview comes back with the stream.
        assertTrue(prefs.getBoolean("start_camera_with_stream_value", false));
        // Pausing removes the preview and playing brings it back, because
        // start_camera_with_stream_value was set while it was shown.
        service.playButton.performClick();
        idle(5);
        service.pauseButton.performClick();
        idle(5);
        assertNull(service.cameraPreviewView);
        service.playButton.performClick();
        idle(5);
        assertNotNull(service.cameraPreviewView.getWindowToken());
        // Closing the preview from its button also clears start_camera_with_stream_value, so it no
        // longer returns with the stream.
        service.cameraButton.performClick();
        idle(1);
        assertNull(service.cameraPreviewView);
        assertTrue(!prefs.getBoolean("start_camera_with_stream_value", true));
    }

    /**
     * One horizontal stroke at y 100 with a midpoint move, so the canvas gets down, two moves and
     * up 5 ms apart.
     */
    void stroke(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 15, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void drawingCanvasDrawsErasesUndoesKeepsThePenColourAndCloses() throws Exception {
        // The drawing button is shown to subscribers.
        BillingHelper.addPurchase(new PurchaseInfo("subs", "sku_ssm_subscription_monthly", "order", 1L, 0, true, "token"));
        driver.app.getSharedPreferences(ScreenStreamActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putBoolean("isSSMSubscribed_value", true).commit();
        ScreenStreamService service = streaming();
        idle(1);
        assertTrue(service.drawButton.isOrWillBeShown());
        service.drawButton.performClick();
        idle(1);
        DrawingView canvas = service.overlayView.findViewById(R.id.drawing_view);
        // The drawing tools (pen, undo, colour, close) live in chatView, so that window must be
        // attached while the canvas is open.
        assertNotNull(service.chatView.getWindowToken());
        // A background colour set before the first layout is the view's background.
        DrawingView unlaidOut = new DrawingView(driver.app);
        unlaidOut.setBackgroundColor(Color.WHITE);
        assertEquals(Color.WHITE, ((ColorDrawable) unlaidOut.getBackground()).getColor());
        stroke(canvas, 100, 300);
        // The first stroke uses the default pen colour, red.
        assertEquals(Color.RED, canvas.strokes.get(0).color);
        // The pen button switches to erasing; the next stroke is marked erase and takes the eraser
        // width, which differs from the pen width.
        service.chatView.findViewById(R.id.pen_button).performClick();
        stroke(canvas, 150, 250);
        DrawingView.Stroke erased = canvas.strokes.get(1);
        assertTrue(erased.erase);
        assertEquals(canvas.eraserSize, erased.strokeWidth, 0f);
        assertTrue(canvas.eraserSize != canvas.penSize);
        service.chatView.findViewById(R.id.undo_button).performClick();
        // After two strokes and one undo, strokeIndex is 0.
        assertEquals(0, canvas.strokeIndex);
        service.chatView.findViewById(R.id.pen_color_button).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour wheel is found by type inside the dialog's decor view.
        ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // A touch at the top middle of the wheel selects a colour that differs from red, which
        // confirming should store as the pen colour.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, 1, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        int chosen = wheel.getSelectedColor();
        assertTrue(chosen != Color.RED);
        assertEquals(chosen, prefs.getInt("screen_drawing_pen_color_value", 0));
        // Closing removes both the canvas and its tool window.
        service.chatView.findViewById(R.id.close_button).performClick();
        idle(1);
        assertNull(service.overlayView);
        assertNull(service.chatView);
        service.drawButton.performClick();
        idle(1);
        // Reopening reads the pen colour back from preferences, so the new canvas starts with the
        // chosen colour.
        assertEquals(chosen, ((DrawingView) service.overlayView.findViewById(R.id.drawing_view)).getPenColor());
    }

    /**
     * Depth-first search in child order that returns the first view of the given type, including
     * the root itself, or null when none matches.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void twitchChatJoinsTheChannelShowsItsMessagesAndQuitsWhenToggledOff() throws Exception {
        // A free port for the local IRC daemon, found the same way as the HTTP port.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File conf = File.createTempFile("ngircd", ".conf");
        // The config template from the test resources gets its @PORT@ placeholder replaced and is
        // written to a temp file.
        Files.write(conf.toPath(), new String(Files.readAllBytes(new File(getClass().getResource("/irc/ngircd-test.conf").toURI()).toPath()),
                StandardCharsets.UTF_8).replace("@PORT@", "" + port).getBytes(StandardCharsets.UTF_8));
        // The daemon runs in the foreground (-n) with that config, with its output going to a .log
        // file next to the config.
        Process ircd = new ProcessBuilder("/usr/sbin/ngircd", "-n", "-f", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(conf.getPath() + ".log")).start();
        TwitchApiServer twitch = new TwitchApiServer();
        // These properties point the app's Twitch API and chat clients at the fake server and the
        // local daemon.
        System.setProperty("twitch.api.url", twitch.url());
        System.setProperty("twitch.irc.host", "127.0.0.1");
        System.setProperty("twitch.irc.port", "" + port);
        try {
            // A stored auth state with an issued access token lets the service start Twitch chat
            // without a sign-in.
            driver.app.getSharedPreferences("AuthStatePreference", 0).edit().putString("AUTH_STATE_TWITCH", new JSONObject()
                    .put("accessToken", AuthorizationService.issueAccessToken()).toString()).commit();
            // Mode 3 with the twitch service selects live streaming to Twitch, which is what opens
            // the chat window.
            prefs.edit().putString("network_mode_value", "3").putString("rtmp_stream_value", "twitch").commit();
            ScreenStreamService service = streaming();
            play(service);
            // The channel name comes from the fake API's answer to the stored token.
            assertEquals("robinsample", TwitchApiHelper.channel);
            assertNotNull(service.chatLayout.getWindowToken());
            try (Socket viewer = new Socket("127.0.0.1", port)) {
                // A 10 s read timeout makes a missing reply fail the test instead of hanging it.
                viewer.setSoTimeout(10000);
                long viewerStart = System.currentTimeMillis();
                BufferedReader in = new BufferedReader(new InputStreamReader(viewer.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(viewer.getOutputStream(), StandardCharsets.UTF_8);
                // The viewer registers, joins the channel and asks for its member list.
                out.write("NICK viewer\r\nUSER viewer 0 * :Viewer\r\nJOIN #robinsample\r\nNAMES #robinsample\r\n");
                out.flush();
                // Posted once the app's client is in the channel.
                for (String line = in.readLine(); !(line.contains(" 353 ") && line.contains("justinfan")); line = in.readLine()) {
                    // An end-of-names reply (366) without the client means it has not joined yet;
                    // for up to 10 s the viewer asks again after 100 ms.
                    if (line.contains(" 366 ") && System.currentTimeMillis() - viewerStart < 10000) {
                        Thread.sleep(100);
                        out.write("NAMES #robinsample\r\n");
                        out.flush();
                    }
                }
                out.write("PRIVMSG #robinsample :hello there\r\n");
                out.flush();
                Map<String, CharSequence> shown = null;
                // Up to 100 rounds of 50 ms, 5 s in all; the inner loop keeps the last item whose
                // text matches.
                for (int i = 0; i < 100 && shown == null; i++) {
                    Thread.sleep(50);
                    idle(0);
                    for (Map<String, CharSequence> item : service.chatMessages) {
                        shown = "viewer: hello there".equals(item.get("message").toString()) ? item : shown;
                    }
                }
                // Only the length is compared with the current time in the default time format,
                // since the clock may have moved on since the message arrived.
                assertEquals(SimpleDateFormat.getTimeInstance().format(new Date()).length(), shown.get("time").length());
                ListView list = service.chatLayout.findViewById(android.R.id.list);
                // The visible list must hold exactly the service's messages.
                assertEquals(service.chatMessages.size(), list.getAdapter().getCount());
                // Toggled off from the floating controls: the client quits and the list closes.
                service.chatButton.performClick();
                idle(1);
                // The viewer reads until it sees the app's client quit the channel.
                String line = in.readLine();
                while (!line.contains("QUIT")) {
                    line = in.readLine();
                }
                assertTrue(line, line.startsWith(":justinfan"));
                assertNull(service.chatLayout);
                // A connection state below 1 shows the client's connection is closed.
                assertTrue(service.chatClient.session.connection.state < 1);
            }
        } finally {
            // The daemon, the fake API server and the properties are cleaned up even when an
            // assertion fails.
            ircd.destroy();
            twitch.stop();
            System.clearProperty("twitch.api.url");
            System.clearProperty("twitch.irc.host");
            System.clearProperty("twitch.irc.port");
        }
    }

    @Test
    public void youtubeChatShowsTheBroadcastsMessagesWithBadgesSizedByTheChatTextSize() throws Exception {
        // Live streaming to YouTube is pointed at a local ingest address.
        System.setProperty("youtube.ingest", "rtmp://127.0.0.1:1935/live2");
        // Only a refresh token is stored; the service has to get its access from it.
        driver.app.getSharedPreferences("AuthStatePreference", 0).edit()
                .putString("AUTH_STATE_GOOGLE", "{\"refreshToken\":\"refresh-1\"}").commit();
        prefs.edit().putString("network_mode_value", "3").putString("rtmp_stream_value", "youtube")
                .putString("chat_text_size_value", "medium").commit();
        ScreenStreamService service = streaming();
        play(service);
        ChatAuthor author = new ChatAuthor();
        author.displayName = "Ana";
        author.isChatOwner = true;
        author.isChatModerator = true;
        author.isChatSponsor = true;
        // Posts into the chat whose id the service resolved when streaming started.
        YouTubeLive.postChatMessage(YoutubeLiveHelper.liveChatId, author, "hi all", null);
        // The chat button of the floating controls, off and on again.
        service.chatButton.performClick();
        idle(1);
        // The second click has no idle after it; shownChat's polling does the idling.
        service.chatButton.performClick();
        CharSequence shown = shownChat(service, "Ana: hi all");
        ImageSpan[] badges = ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class);
        // Owner, moderator and sponsor each add one image badge, three in all.
        assertEquals(3, badges.length);
        // A width of 48 is the badge size for the medium chat text size.
        assertEquals(48, badges[0].getDrawable().getBounds().width());
        assertNotNull(service.chatLayout.getWindowToken());
    }

    /** The chat line ending with text, once the chat window shows it (5 s at most). */
    CharSequence shownChat(ScreenStreamService service, String text) throws InterruptedException {
        // 100 rounds of 50 ms, 5 s in all; it returns the message text itself (so spans survive)
        // or null when it never appears, which the callers then fail on.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            idle(0);
            for (Map<String, CharSequence> item : service.chatMessages) {
                if (item.get("message").toString().endsWith(text)) {
                    return item.get("message");
                }
            }
        }
        return null;
    }

    @Test
    public void youtubeChatToggledOffAndOnShowsTheMessagesBeforeAndAfter() throws Exception {
        System.setProperty("youtube.ingest", "rtmp://127.0.0.1:1935/live2");
        driver.app.getSharedPreferences("AuthStatePreference", 0).edit()
                .putString("AUTH_STATE_GOOGLE", "{\"refreshToken\":\"refresh-1\"}").commit();
        prefs.edit().putString("network_mode_value", "3").putString("rtmp_stream_value", "youtube").commit();
        ScreenStreamService service = streaming();
        play(service);
        ChatAuthor author = new ChatAuthor();
        author.displayName = "Ana";
        // Three rounds, each checking a message posted before the chat was closed and reopened and
        // one posted after.
        for (int toggle = 0; toggle < 3; toggle++) {
            YouTubeLive.postChatMessage(YoutubeLiveHelper.liveChatId, author, "before " + toggle, null);
            service.chatButton.performClick();
            idle(1);
            service.chatButton.performClick();
            assertNotNull(shownChat(service, "Ana: before " + toggle));
            YouTubeLive.postChatMessage(YoutubeLiveHelper.liveChatId, author, "after " + toggle, null);
            assertNotNull(shownChat(service, "Ana: after " + toggle));
        }
    }

    @Test
    public void movedWindowsKeepTheirPositionPerNameOnScreenUntilCleared() throws Exception {
        ScreenStreamService service = streaming();
        idle(1);
        MovableLinearLayout controls = service.controlsView;
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) controls.getLayoutParams();
        int startX = window.x, startY = window.y;
        // A drag of +100 in x and +50 in y from 10,10 to 110,60 should move the window and save
        // start+100 and start+50 under the window's name.
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 110, 60, 0));
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 110, 60, 0));
        assertEquals(startX + 100, prefs.getInt("movable_layout_stream_controls_view_x", -1));
        assertEquals(startY + 50, prefs.getInt("movable_layout_stream_controls_view_y", -1));
        // Dragged past the screen's edge, it stops at the edge, and that position is saved.
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A move to x 5000 is far past any screen width, so the window is clamped to screenWidth
        // minus its own width.
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 25, MotionEvent.ACTION_MOVE, 5000, 10, 0));
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 5000, 10, 0));
        int savedX = controls.positionHelper.screenWidth - controls.getWidth();
        assertEquals(savedX, window.x);
        assertEquals(savedX, prefs.getInt("movable_layout_stream_controls_view_x", -1));
        // Hidden and shown again from the notification's action, it comes back where it was left,
        // a y saved off the screen (by an earlier version) brought back onto it.
        driver.app.sendBroadcast(new Intent("com.cyledex.screenstream.free.switchControls"));
        idle(1);
        assertNull(service.controlsView);
        // An off-screen y written while the window is hidden checks that showing it again clamps y
        // back to 0, while x keeps its saved value.
        prefs.edit().putInt("movable_layout_stream_controls_view_y", -4005).commit();
        driver.app.sendBroadcast(new Intent("com.cyledex.screenstream.free.switchControls"));
        idle(1);
        window = (WindowManager.LayoutParams) service.controlsView.getLayoutParams();
        assertEquals(savedX, window.x);
        assertEquals(0, window.y);
        // After clearing, the window has no stored position to return to.
        service.controlsView.clearSavedPosition();
        assertNull(service.controlsView.getLastViewPosition());
    }
}
