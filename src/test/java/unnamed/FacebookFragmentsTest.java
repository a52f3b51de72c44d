/*
 * Checks several SDK pieces under Robolectric: the login button reading its tool-tip from cached
 * app settings, dialog and message exceptions, share parameter bundles, app event queuing,
 * model-asset fetching and upload progress reporting. Each test prepares its input through shared
 * preferences, plain objects, system properties or a local HTTP server, runs one task, and reads
 * the outcome from the object itself or from static state such as the event queue, the model cache
 * and the feature flags. The application context is placed on SdkContext before every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLoggerImpl;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareContent;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FacebookFragmentsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void initializeSdk() {
        // Set before every test, since Robolectric gives each test a fresh application.
        SdkContext.applicationContext = context;
    }

    @Test
    public void loginButtonShowsTheFetchedSettingsToolTip() {
        // Seeds the settings cache for app id 4242 with a tool-tip text and its enabled flag;
        // commit writes synchronously, so the fetch task sees the entry.
        context.getSharedPreferences("com.facebook.internal.preferences.APP_SETTINGS", 0).edit()
                .putString("com.facebook.internal.APP_SETTINGS.4242", "{\"gdpv4_nux_content\":\"Stream live\",\"gdpv4_nux_enabled\":true}")
                .commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginButton button = new LoginButton(activity);
        new LoginButtonFetchTask(button, "4242").run();
        // The tool-tip is read only after the main looper is idled, so anything the task posted
        // there has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stream live", button.getTooltipText());
    }

    @Test
    public void dialogErrorShareParametersAndEventLogging() {
        DialogException error = new DialogException("Dialog failed", -2, "https://m.facebook.test/dialog");
        // toString puts the error code, message and URL in that order inside braces.
        assertEquals("{FacebookDialogException: errorCode: -2, message: Dialog failed, url: https://m.facebook.test/dialog}", error.toString());
        assertEquals("Upload failed", new MessageException("Upload failed").getMessage());

        ShareContent content = new ShareContent();
        content.contentUrl = Uri.parse("https://example.test/live");
        content.ref = "stream";
        content.hashtag = "#live";
        // The legacy bundle from a() carries the link and the data-failures-fatal flag taken from
        // the boolean, while getParameters gives the ref and the hashtag under their own keys.
        ShareParams params = new ShareParams(null, new com.facebook.internal.a(), content, true);
        Bundle legacy = params.a();
        assertEquals("https://example.test/live", legacy.getString("com.facebook.platform.extra.LINK"));
        assertTrue(legacy.getBoolean("com.facebook.platform.extra.DATA_FAILURES_FATAL"));
        Bundle current = params.getParameters();
        assertEquals("stream", current.getString("REF"));
        assertEquals("#live", current.getString("HASHTAG"));

        Bundle eventParams = new Bundle();
        eventParams.putString("mode", "rtmp");
        new AppEventLogTask("stream_started", eventParams).run();
        // The logged event ends up last in the static queue as a JSON object, with the name under
        // _eventName and each parameter under its own key.
        JSONObject event = AppEventsLoggerImpl.queuedEvents.get(AppEventsLoggerImpl.queuedEvents.size() - 1);
        assertEquals("stream_started", event.optString("_eventName"));
        assertEquals("rtmp", event.optString("mode"));
    }

    @Test
    public void modelsFetchEnablesFeaturesAndFallsBackToStoredCopy() throws Exception {
        // A loopback server on a port the system picks answers only the model_asset path for app
        // 4242, with two models of different use cases.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/4242/model_asset", exchange -> {
            byte[] body = ("{\"data\":[{\"use_case\":\"SUGGEST_EVENT\",\"version_id\":3,\"asset_uri\":\"https://cdn.test/s\"},"
                    + "{\"use_case\":\"DATA_DETECTION_ADDRESS\",\"version_id\":1,\"asset_uri\":\"https://cdn.test/a\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The graph URL property points the fetch at the local server; the finally block
            // clears it, while the app id property stays set for the second run.
            System.setProperty("facebook.graph.url", "http://127.0.0.1:" + server.getAddress().getPort());
            System.setProperty("facebook.app.id", "4242");
            new ModelsFetchTask().run();
        } finally {
            server.stop(0);
            System.clearProperty("facebook.graph.url");
        }
        // After the fetch the models are keyed by use case, and both features are switched on.
        assertEquals(3, ModelCache.models.get("SUGGEST_EVENT").versionId);
        assertTrue(SuggestedEventsFeature.enabled);
        assertTrue(PiiFilteringFeature.enabled);

        // With the server stopped and the in-memory cache emptied, a second run still puts the
        // address model back with the same asset URI, so the first answer is kept somewhere
        // besides ModelCache.models.
        ModelCache.models.clear();
        new ModelsFetchTask().run();
        assertEquals("https://cdn.test/a", ModelCache.models.get("DATA_DETECTION_ADDRESS").assetUri);
    }

    @Test
    public void progressNotifierReportsAdvancesOnly() {
        List<long[]> reports = new ArrayList<>();
        GraphRequest request = GraphRequest.a(null, "me/videos", new GraphRequest.h() {
            @Override
            public void a(long current, long max) {
                reports.add(new long[]{current, max});
            }

            @Override
            public void a(FacebookResponse response) {
            }
        });
        // The notifier posts to a main-looper handler, so nothing reaches the callback until the
        // looper is idled.
        ProgressNotifier notifier = new ProgressNotifier(new Handler(Looper.getMainLooper()), request);
        notifier.progressThreshold = 1000;
        notifier.currentProgress = 250;
        // Progress is 250 of 1000; the second call comes with no advance and adds no report, so
        // exactly one report (250, 1000) arrives.
        notifier.notifyProgress();
        notifier.notifyProgress();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports.size());
        assertEquals(250, reports.get(0)[0]);
        assertEquals(1000, reports.get(0)[1]);
    }
}
