/*
 * Drives the whole app in RTMP mode against local fake servers for Twitch, YouTube and Facebook.
 * It checks sign-in, the stream URLs handed to the native pipeline, errors and sign-out. Each test
 * picks a service through preferences, opens the main screen with AppDriver and clicks its
 * buttons. It waits with await, which keeps stepping the driver because network replies arrive on
 * other threads. Static sign-in state is cleared before each test, and the screens are ended after
 * it.
 */
package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.preference.ListPreference;

import com.cyledex.screenstream.free.R;
import com.facebook.AccessToken;
import com.facebook.Graph;

import net.openid.appauth.AuthorizationException;

import org.freedesktop.gstreamer.NativePipeline;
import org.freedesktop.gstreamer.ShadowScreenStreamService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AuthStateListener;
import unnamed.TokenResult;
import unnamed.TwitchApiHelper;
import unnamed.TwitchApiServer;
import unnamed.YoutubeLiveHelper;

// The live services in RTMP mode (3), each chosen in settings and used from the main screen.
@RunWith(RobolectricTestRunner.class)
public class LiveServicesTest {
    private final AppDriver driver = new AppDriver();
    /**
     * The preferences file where saved sign-in states live; tests read it to check that sign-out
     * removed them.
     */
    private final SharedPreferences auth = driver.app.getSharedPreferences("AuthStatePreference", 0);
    /**
     * Saved because twitchIngestList changes the static default ingest; stopServer puts it back.
     */
    private final String defaultRtmpUrl = PreferenceActivity.defaultRtmpUrl;
    private TwitchApiServer twitch;

    @Before
    public void signedOut() throws Exception {
        // Static helper fields would carry one test's sign-ins over in the same JVM, so they are
        // cleared, and any pending YouTube check timer is cancelled.
        TwitchApiHelper.accessToken = TwitchApiHelper.displayName = null;
        TwitchApiHelper.ingestsJson = null;
        YoutubeLiveHelper.authState = null;
        YoutubeLiveHelper.channelTitle = null;
        if (YoutubeLiveHelper.checkTimer != null) {
            YoutubeLiveHelper.checkTimer.cancel();
        }
        AccessToken.setCurrentAccessToken(null);
        // Each test gets a new Twitch fake server whose URL goes in a system property, along with
        // the YouTube ingest and channel title that the YouTube tests later expect.
        twitch = new TwitchApiServer();
        System.setProperty("twitch.api.url", twitch.url());
        System.setProperty("youtube.ingest", "rtmp://127.0.0.1:1935/live2");
        System.setProperty("youtube.channel.title", "Ana's channel");
    }

    @After
    public void stopServer() {
        AppDriver.endScreens();
        twitch.stop();
        PreferenceActivity.defaultRtmpUrl = defaultRtmpUrl;
        System.clearProperty("twitch.api.url");
    }

    private Activity openMain(String service) throws InterruptedException {
        // A network country is set before launch; skip_setup, mode 3 and the service are written
        // with commit, so they are stored before the app reads them.
        shadowOf((TelephonyManager) driver.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putBoolean("skip_setup", true)
                .putString("network_mode_value", "3").putString("rtmp_stream_value", service).commit();
        driver.grantPermissions = true;
        driver.launch(null);
        Activity main = driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(30));
        // Returns only once the service reports ready and not starting, the state from which the
        // tests click play.
        await(() -> driver.service.ready && !driver.service.starting);
        return main;
    }

    // Runs the app until the condition holds (requests answer on other threads).
    private void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1500 rounds, each draining every pending step and then sleeping 10 ms, so
        // about 15 seconds of real time plus step time; a condition still false at the end fails
        // the assertion.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            while (driver.step()) {
            }
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        driver.current().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    private boolean toasted(int id) {
        // String.valueOf turns the toast's CharSequence into a String so that equals compares
        // text, and a missing toast becomes "null", which matches none of these messages.
        return driver.app.getString(id).equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    private Object pipelineUrl() throws Exception {
        // The pipeline is reached by reflection, through a private method of the service's shadow;
        // its streamUrl setting is the address the stream goes to.
        Method pipeline = ShadowScreenStreamService.class.getDeclaredMethod("pipeline");
        pipeline.setAccessible(true);
        return ((NativePipeline) pipeline.invoke(Shadow.extract(driver.service))).settings.get("streamUrl");
    }

    // The network settings section, opened from the main screen's settings button.
    private ListPreference setting(String key) throws InterruptedException {
        // Waits for the app to go idle first, so the click lands on the main screen and not on a
        // screen still opening.
        await(() -> !driver.step());
        click(R.id.streaming_settings_button);
        PreferenceActivity settings = (PreferenceActivity) driver.runUntil(PreferenceActivity.class, Duration.ofSeconds(10));
        ((PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("network").performClick();
        await(() -> ((PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference(key) != null);
        return ((PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    // Refused sign-in shows the login error; sign-in through the redirect shows the profile; play streams
    // with the stream key; sign-out clears the saved state and stops the stream.
    @Test
    public void twitchSignInPlayAndSignOut() throws Exception {
        Activity main = openMain("twitch");
        // An ACCESS_DENIED authorization error, delivered to the main screen with the Twitch
        // response action, must produce the Twitch login error toast.
        main.startActivity(AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.toIntent()
                .setClass(main, ScreenStreamActivity.class).setAction(main.getPackageName() + ".HANDLE_AUTHORIZATION_RESPONSE_TWITCH"));
        await(() -> toasted(R.string.live_stream_twitch_login_error));
        // The login button now runs the full flow through the redirect receiver activity, until
        // the fake server's display name shows.
        click(R.id.twitch_login_button);
        await(() -> "RobinSample".equals(text(R.id.login_display_name)));
        assertTrue(driver.screens.toString(), driver.screens.contains("TwitchRedirectUriReceiverActivity"));
        click(R.id.button_play);
        await(() -> "PLAYING".equals(driver.service.state));
        // The stream URL is the default ingest, a slash, and the stream key from the fake server.
        assertEquals(PreferenceActivity.defaultRtmpUrl + "/live_500000101_q8Zr3VxTqkL1pW0aYmC4dE9fGhJ2sN", pipelineUrl());
        // The same button signs out when signed in: the stream stops and the saved Twitch state is
        // removed.
        click(R.id.twitch_login_button);
        await(() -> !"PLAYING".equals(driver.service.state));
        assertNull(auth.getString("AUTH_STATE_TWITCH", null));
        assertFalse(TwitchApiHelper.isLoggedIn(main));
    }

    // With the ingest server down the list from resources stays and the error shows; then the server's
    // available ingests are listed without "/{stream_key}", its default one the default ingest.
    @Test
    public void twitchIngestList() throws Exception {
        openMain("twitch");
        // Binding port 0 gets a free port, and once the socket is closed nothing listens there, so
        // the ingest request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("twitch.api.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        ListPreference ingests = setting("twitch_rtmp_stream_url_value");
        await(() -> toasted(R.string.twitch_servers_error));
        assertEquals(driver.app.getResources().getStringArray(R.array.twitch_ingests_name_values).length, ingests.getEntries().length);
        driver.current().finish();
        System.setProperty("twitch.api.url", twitch.url());
        ListPreference fetched = setting("twitch_rtmp_stream_url_value");
        await(() -> fetched.getEntries().length == 2);
        assertEquals("[rtmp://127.0.0.1:1935/app, rtmp://127.0.0.1:1937/app]", Arrays.toString(fetched.getEntryValues()));
        // The server's default ingest, the one on port 1937, becomes the static default URL;
        // stopServer puts the old value back.
        assertEquals("rtmp://127.0.0.1:1937/app", PreferenceActivity.defaultRtmpUrl);
    }

    // A saved sign-in whose token the API refuses: play fails with the live-stream error; sign-out clears
    // it. A saved sign-in restored: play makes and binds the broadcast and stream, streams to the ingestion
    // address, and the broadcast goes live once the stream is active.
    @Test
    public void youtubeRestoredSignInGoesLive() throws Exception {
        // A saved Google state with an empty access token: the API refuses it, and play ends with
        // the live-stream failure message.
        auth.edit().putString("AUTH_STATE_GOOGLE", "{\"accessToken\":\"\",\"idToken\":\"id\"}").commit();
        openMain("youtube");
        click(R.id.button_play);
        await(() -> "STREAMING_REQUEST_END//live_stream_failed_error".equals(driver.service.lastMessage));
        // With a saved sign-in, this button signs out, which removes the saved state at once.
        click(R.id.yt_login_button);
        assertNull(auth.getString("AUTH_STATE_GOOGLE", null));
        // A state with only a refresh token is written as if restored, and the service must be
        // ready again before play.
        auth.edit().putString("AUTH_STATE_GOOGLE", "{\"refreshToken\":\"refresh-1\"}").commit();
        await(() -> driver.service.ready);
        click(R.id.button_play);
        // The broadcast reaches live only once its stream is active; the pipeline streams to the
        // configured ingest plus the stream name.
        await(() -> "live".equals(YoutubeLiveHelper.lifeCycleStatus));
        assertEquals("rtmp://127.0.0.1:1935/live2/" + YoutubeLiveHelper.streamName, pipelineUrl());
        assertEquals("Ana's channel", text(R.id.login_display_name));
    }

    // Plays (after a stop) to the Facebook target; the pipeline's URL, or the error message.
    private Object goLive(String target, String state) throws Exception {
        // The target is written with commit before stop and play, so the next start reads it.
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putString("facebook_post_id_value", target).commit();
        click(R.id.button_stop);
        // Waits for the stop to finish fully, so that play starts a new stream with the new
        // target.
        await(() -> driver.service.ready && !driver.service.starting && !driver.service.streaming);
        click(R.id.button_play);
        await(() -> state.equals(driver.service.state));
        return "ERROR".equals(state) ? driver.service.lastMessage : pipelineUrl();
    }

    // Login shows the user; the post targets are the user, the pages and the group; live on a page and on
    // the group each give the pipeline the live video's stream URL; a page the user doesn't manage fails; logout
    // stops the stream.
    @Test
    public void facebookTargetsGoLiveAndLogout() throws Exception {
        openMain("facebook");
        click(R.id.fb_login_button);
        await(() -> "Robin Sample".equals(text(R.id.login_display_name)));
        ListPreference targets = setting("facebook_post_id_value");
        // Four targets: 0 for the user, then two pages and one group, each value prefixed by its
        // kind.
        await(() -> targets.getEntries().length == 4);
        assertEquals("[0, page/1000000000000201, page/1000000000000202, group/1000000000000301]",
                Arrays.toString(targets.getEntryValues()));
        driver.current().finish();
        await(() -> driver.current() instanceof ScreenStreamActivity);
        // A page and the group both go live on the fake server's rtmps address; page/1 is not one
        // of the user's pages, so it fails.
        assertTrue(String.valueOf(goLive("page/1000000000000201", "PLAYING")).startsWith("rtmps://127.0.0.1:1935/rtmp/"));
        assertEquals("STREAMING_REQUEST_END//live_stream_failed_error", goLive("page/1", "ERROR"));
        Object groupUrl = goLive("group/1000000000000301", "PLAYING");
        // The group's first live video is read back through Graph.request, and its stream_url must
        // equal the URL the pipeline got.
        JSONObject groupVideos = Graph.request(AccessToken.c().e, "GET", "/1000000000000301/live_videos", new Bundle()).jsonObject;
        assertEquals(groupVideos.getJSONArray("data").getJSONObject(0).getString("stream_url"), groupUrl);
        click(R.id.fb_login_button);
        await(() -> !"PLAYING".equals(driver.service.state));
    }

    // The Google sign-in's code is exchanged for tokens, which are saved, and the main screen shows the
    // channel; a token the API refuses reaches the status callback as an error.
    @Test
    public void googleTokenExchangeSavesStateAndReportsErrors() throws Exception {
        openMain("youtube");
        click(R.id.yt_login_button);
        // Waits for both the redirect receiver screen and the channel title; the saved state must
        // then hold a refresh token.
        await(() -> driver.screens.contains("RedirectUriReceiverActivity") && "Ana's channel".equals(text(R.id.login_display_name)));
        assertTrue(new JSONObject(auth.getString("AUTH_STATE_GOOGLE", "{}")).has("refreshToken"));
        List<String> heard = new ArrayList<>();
        // The shared static status callback is replaced, so the outcome is collected here
        // directly.
        YoutubeLiveHelper.statusCallback = new YoutubeLiveHelper.StatusCallback() {
            @Override
            public void onSuccess() {
                heard.add("ok");
            }

            @Override
            public void onError(String errorMsg) {
                heard.add(errorMsg);
            }
        };
        // An empty access token with no exception goes on to the API, which answers 401; that
        // error text reaches onError unchanged.
        new AuthStateListener(driver.current()).onAuthResult(new TokenResult("", null, null, null), null);
        await(() -> !heard.isEmpty());
        assertEquals("[401 Login Required]", heard.toString());
    }
}
