package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TwitchApiTest {
    private TwitchApiServer server;
    private final List<String> calls = new ArrayList<>();
    private final TwitchApiHelper.IngestCallback callback = new TwitchApiHelper.IngestCallback() {
        @Override
        public void onSuccess() {
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? "ok" : "ok off main");
        }

        @Override
        public void onError(String errorMsg) {
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? "error" : "error off main");
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new TwitchApiServer();
        System.setProperty("twitch.api.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("twitch.api.url");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // Job 1: the sign-in's token loads the profile; play (the service's fresh-token call) gets the stream key.
    @Test
    public void signInLoadsProfileAndPlayGetsStreamKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AuthState state = AuthState.jsonDeserialize(
                new JSONObject().put("accessToken", AuthorizationService.issueAccessToken()).toString());
        TwitchApiHelper.ingestCallback = callback;
        TwitchApiHelper.setAuthState(context, state);
        await(() -> calls.size() == 1);
        assertEquals("RobinSample", TwitchApiHelper.displayName);
        assertEquals("robinsample", TwitchApiHelper.channel);
        state.performActionWithFreshTokens(new AuthorizationService(context), new TwitchIngestCallback(callback));
        await(() -> calls.size() == 2);
        assertEquals("live_500000101_q8Zr3VxTqkL1pW0aYmC4dE9fGhJ2sN", TwitchApiHelper.streamKey);
        // a token the sign-in did not issue is refused
        new TwitchIngestCallback(callback).execute("forged", null, null);
        await(() -> calls.size() == 3);
        assertEquals(Arrays.asList("ok", "ok", "error"), calls);
    }

    // Job 2: the ingest list comes from the server; with the server down the failure reaches the UI thread.
    @Test
    public void ingestListFetchedOrFailureReported() throws Exception {
        new IngestListFetcher(callback).execute();
        await(() -> calls.size() == 1);
        assertEquals(3, TwitchApiHelper.ingestsJson.getJSONArray("ingests").length());
        server.stop();
        new IngestListFetcher(callback).execute();
        await(() -> calls.size() == 2);
        assertEquals(Arrays.asList("ok", "error"), calls);
    }
}
