package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.facebook.AccessToken;
import com.facebook.Graph;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standins.twitch.TwitchApiServer;

// Pending: moves to src/test/java when the app's cycle compiles (ScreenStreamService, AuthState).
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TwitchFacebookTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // Job 1: the sign-in's token loads the profile; play gets the channel's stream key with the fresh token.
    @Test
    public void twitchSignInLoadsProfileAndPlayGetsStreamKey() throws Exception {
        TwitchApiServer server = new TwitchApiServer();
        System.setProperty("twitch.api.url", server.url());
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/oauth2/authorize?client_id="
                + "YOUR_TWITCH_CLIENT_ID&redirect_uri=x:/oauth2callback&response_type=token&state=s").openConnection();
        connection.setInstanceFollowRedirects(false);
        String token = Uri.parse(connection.getHeaderField("Location").replace('#', '?')).getQueryParameter("access_token");
        List<String> calls = new ArrayList<>();
        TwitchApiHelper.IngestCallback callback = new TwitchApiHelper.IngestCallback() {
            @Override
            public void onSuccess() {
                calls.add("ok");
            }
        };
        TwitchApiHelper.ingestCallback = callback;
        Context context = RuntimeEnvironment.getApplication();
        TwitchApiHelper.setAuthState(context, AuthState.jsonDeserialize(new JSONObject().put("accessToken", token).toString()));
        await(() -> calls.size() == 1);
        assertEquals("RobinSample", TwitchApiHelper.displayName);
        assertEquals("robinsample", TwitchApiHelper.channel);
        new TwitchIngestCallback(callback).execute(token, null, null);
        await(() -> calls.size() == 2);
        assertEquals("live_500000101_q8Zr3VxTqkL1pW0aYmC4dE9fGhJ2sN", TwitchApiHelper.streamKey);
        server.stop();
    }

    // Job 2: the ingest list comes from the server; with the server down the failure reaches the UI thread.
    @Test
    public void ingestListFetchedOrFailureReported() throws Exception {
        TwitchApiServer server = new TwitchApiServer();
        System.setProperty("twitch.api.url", server.url());
        List<String> calls = new ArrayList<>();
        TwitchApiHelper.IngestCallback callback = new TwitchApiHelper.IngestCallback() {
            @Override
            public void onSuccess() {
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "ok" : "ok off main");
            }

            @Override
            public void onError(String errorMsg) {
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "error" : "error off main");
            }
        };
        new IngestListFetcher(callback).execute();
        await(() -> calls.size() == 1);
        assertEquals(3, TwitchApiHelper.ingestsJson.getJSONArray("ingests").length());
        server.stop();
        new IngestListFetcher(callback).execute();
        await(() -> calls.size() == 2);
        assertEquals(Arrays.asList("ok", "error"), calls);
    }

    // Job 4: going live on a page fetches the page token and makes the live video, whose URL the pipeline gets.
    @Test
    public void facebookPageLiveGivesStreamUrl() throws Exception {
        AccessToken.setCurrentAccessToken(Graph.logIn(Collections.singletonList("publish_video")));
        ScreenStreamService service = Robolectric.buildService(ScreenStreamService.class).create().get();
        PreferenceManager.getDefaultSharedPreferences(service).edit()
                .putString("facebook_post_id_value", "page/1000000000000201").commit();
        service.networkMode = 3;
        service.rtmpService = "facebook";
        service.startStream();
        await(() -> PreferenceManager.getDefaultSharedPreferences(service)
                .getString("facebook_rtmp_stream_url_value", "").startsWith("rtmps://"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(service)
                .getString("facebook_rtmp_stream_url_value", "").startsWith("rtmps://127.0.0.1:1935/rtmp/"));
    }
}
