package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.CodeVerifierUtil;
import net.openid.appauth.RedirectUriReceiverActivity;

import com.cyledex.screenstream.utils.oauth.TwitchRedirectUriReceiverActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YoutubeLiveTest {

    Application app;
    final List<String> status = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("youtube.ingest", "rtmp://127.0.0.1:1935/live2");
        System.setProperty("youtube.channel.title", "Ana's channel");
        YoutubeLiveHelper.authState = null;
        YoutubeLiveHelper.statusCallback = new YoutubeLiveHelper.StatusCallback() {
            @Override
            public void onSuccess() {
                status.add("ok");
            }

            @Override
            public void onError(String errorMsg) {
                status.add("error: " + errorMsg);
            }
        };
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    // The sign-in request as the main screen makes it, through AppAuth's activities and the redirect receiver
    // registered for its scheme, to the completion intent.
    Intent signIn(String responseType, String redirectUri, String action, Class<?> receiver) {
        String verifier = CodeVerifierUtil.generateRandomCodeVerifier();
        AuthorizationRequest request = new AuthorizationRequest(new AuthorizationServiceConfiguration(
                Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"), Uri.parse("https://www.googleapis.com/oauth2/v4/token"), null),
                "YOUR_CLIENT_ID", responseType, Uri.parse(redirectUri), null, null, null,
                "profile", AuthorizationRequest.generateRandomState(), verifier,
                CodeVerifierUtil.deriveCodeVerifierChallenge(verifier), CodeVerifierUtil.getCodeVerifierChallengeMethod(),
                null, Collections.<String, String>emptyMap(), null);
        Intent complete = new Intent(app.getPackageName() + action);
        new AuthorizationService(app).performAuthorizationRequest(request,
                PendingIntent.getActivity(app, request.hashCode(), complete, PendingIntent.FLAG_MUTABLE));

        ActivityController<AuthorizationManagementActivity> flow = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, shadowOf(app).getNextStartedActivity()).create().resume();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(receiver.getName(), app.getPackageManager().resolveActivity(browser, 0).activityInfo.name);
        Robolectric.buildActivity(receiver.asSubclass(android.app.Activity.class), browser).create();
        flow.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(complete.getAction(), result.getAction());
        return result;
    }

    // Twitch sign-in: the token comes back in the redirect's fragment, which the Twitch receiver rewrites to a query.
    @Test
    public void twitchRedirectCarriesTheToken() {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(signIn("token",
                "com.cyledex.screenstream.free.twitch:/oauth2callback", ".HANDLE_AUTHORIZATION_RESPONSE_TWITCH",
                TwitchRedirectUriReceiverActivity.class));
        assertNotNull(response.accessToken);
    }

    // Google sign-in: the completion intent's code is exchanged for tokens; AuthStateListener saves the state and
    // the status callback hears of it. An error of the fresh-token step reaches onError (it used to be reported as
    // success).
    @Test
    public void signInExchangesCodeSavesStateAndReportsErrors() throws Exception {
        Intent result = signIn("code", app.getPackageName() + ":/oauth2callback",
                ".HANDLE_AUTHORIZATION_RESPONSE_GOOGLE", RedirectUriReceiverActivity.class);
        AuthorizationResponse response = AuthorizationResponse.fromIntent(result);
        YoutubeLiveHelper.authState = new AuthState();
        new AuthorizationService(app).performTokenRequest(response.authorizationCode, new AuthStateListener(app));
        await(() -> !status.isEmpty());
        assertEquals("[ok]", status.toString());
        assertEquals("Ana's channel", YoutubeLiveHelper.channelTitle);
        JSONObject saved = new JSONObject(app.getSharedPreferences("AuthStatePreference", 0).getString("AUTH_STATE_GOOGLE", "{}"));
        assertNotNull(saved.optString("refreshToken", null));

        // The code is spent: a second exchange is refused. Then a token the API refuses.
        new AuthorizationService(app).performTokenRequest(response.authorizationCode, new AuthStateListener(app));
        await(() -> status.size() == 2);
        new AuthStateListener(app).onAuthResult(new TokenResult("", null, null, null), null);
        await(() -> status.size() == 3);
        assertEquals("error: invalid_grant", status.get(1));
        assertTrue(status.get(2), status.get(2).startsWith("error: ") && status.get(2).contains("Login Required"));
    }

    // YouTube play: the saved sign-in is restored, the broadcast and stream are created and bound, the pipeline
    // gets the ingestion address; the go-live watcher moves the broadcast to live once the stream is active; chat
    // messages posted to it are polled and formatted; a failed request reaches the status callback.
    @Test
    public void restoredSignInCreatesBroadcastGoesLiveAndPollsChat() throws Exception {
        app.getSharedPreferences("AuthStatePreference", 0).edit()
                .putString("AUTH_STATE_GOOGLE", "{\"refreshToken\":\"refresh-1\"}").commit();
        assertTrue(YoutubeLiveHelper.isSignedIn(app));

        YoutubeLiveHelper.ingestionAddress = null;
        YoutubeLiveHelper.authState.performActionWithFreshTokens(new AuthorizationService(app),
                new YoutubeAuthCallback(app, YoutubeLiveHelper.statusCallback));
        await(() -> !status.isEmpty());
        assertEquals("[ok]", status.toString());
        assertEquals("rtmp://127.0.0.1:1935/live2", YoutubeLiveHelper.ingestionAddress);

        YoutubeLiveHelper.scheduleStreamCheck(app, YoutubeLiveHelper.statusCallback, 0);
        await(() -> status.size() == 2);
        assertNull(YoutubeLiveHelper.lifeCycleStatus);
        YouTubeLive.ingestStarted(YoutubeLiveHelper.ingestionAddress + "/" + YoutubeLiveHelper.streamName);
        await(() -> "live".equals(YoutubeLiveHelper.lifeCycleStatus));

        ChatAuthor owner = new ChatAuthor();
        owner.displayName = "Ana";
        owner.isChatOwner = true;
        YouTubeLive.postChatMessage(YoutubeLiveHelper.liveChatId, owner, "hello", null);
        SuperChatDetails superChat = new SuperChatDetails();
        superChat.amountDisplayString = "$5.00";
        YouTubeLive.postChatMessage(YoutubeLiveHelper.liveChatId, owner, "thanks", superChat);
        final List<String> chat = Collections.synchronizedList(new ArrayList<String>());
        new ChatPollTask(app, YoutubeLiveHelper.liveChatId, null, new YoutubeLiveHelper.TimerCallback() {
            @Override
            public void onMessage(Date time, CharSequence message) {
                chat.add(message.toString());
            }
        }).run();
        await(() -> chat.size() == 2);
        assertEquals("  Ana: hello", chat.get(0));
        assertEquals("$5.00 SUPERCHAT RECEIVED FROM   Ana: thanks", chat.get(1));
        YoutubeLiveHelper.cancelChatTimer();

        int before = status.size();
        YoutubeLiveHelper.lifeCycleStatus = null;
        YoutubeLiveHelper.broadcastId = "gone";
        YoutubeLiveHelper.scheduleStreamCheck(app, YoutubeLiveHelper.statusCallback, 0);
        await(() -> status.size() > before);
        assertEquals("error: Broadcast not found", status.get(status.size() - 1));
    }
}
