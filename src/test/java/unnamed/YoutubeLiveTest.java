/*
 * Robolectric tests of YouTube live chat polling and of broadcasts going live. Each starts from a
 * Google sign-in restored from shared preferences and a broadcast made with its fresh tokens. Work
 * here finishes through callbacks and static fields in YoutubeLiveHelper rather than on return, so
 * every step is followed by await, which idles the main looper and sleeps until a condition holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

// Sign-in, going live and the token exchange run from the main screen in LiveServicesTest.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YoutubeLiveTest {

    /**
     * Tries up to 400 rounds of idling the main looper and sleeping 25 ms, about 10 seconds in
     * all. The last assertion fails if the condition still does not hold.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    // Chat messages posted to the broadcast made for a restored sign-in are polled and formatted.
    @Test
    public void chatMessagesArePolledAndFormatted() throws Exception {
        Application app = broadcastForARestoredSignIn();

        ChatAuthor owner = new ChatAuthor();
        owner.displayName = "Ana";
        owner.isChatOwner = true;
        // With no super chat details a message is shown as the author's name and text. The second
        // message carries an amount, which is put in front of it.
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
        // run() starts a poll whose messages arrive later through the callback, so the test waits
        // for both.
        await(() -> chat.size() == 2);
        assertEquals("  Ana: hello", chat.get(0));
        assertEquals("$5.00 SUPERCHAT RECEIVED FROM   Ana: thanks", chat.get(1));
        // Cancelling the chat timer stops polling from carrying on into later tests.
        YoutubeLiveHelper.cancelChatTimer();
    }

    // A broadcast made after an earlier one went live starts not live, so its stream check makes the transition.
    @Test
    public void aSecondBroadcastGoesLiveAfterAnEarlierOne() throws Exception {
        for (int broadcast = 0; broadcast < 2; broadcast++) {
            Application app = broadcastForARestoredSignIn();
            // Each new broadcast starts with no lifecycle status, the second one included, even
            // though the first went live.
            assertNull(YoutubeLiveHelper.lifeCycleStatus);
            // The stream check below has to see ingest started at the ingestion address followed
            // by "/" and the stream name.
            YouTubeLive.ingestStarted(YoutubeLiveHelper.ingestionAddress + "/" + YoutubeLiveHelper.streamName);
            YoutubeLiveHelper.scheduleStreamCheck(app, null, 0);
            await(() -> "live".equals(YoutubeLiveHelper.lifeCycleStatus));
        }
    }

    // A stored Google sign-in is restored and its fresh tokens make a broadcast, as the app does.
    private static Application broadcastForARestoredSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so isSignedIn reads it straight away.
        app.getSharedPreferences("AuthStatePreference", 0).edit()
                .putString("AUTH_STATE_GOOGLE", "{\"refreshToken\":\"refresh-1\"}").commit();
        // Clearing the static auth state makes isSignedIn restore it from the stored preference
        // instead of reusing one from an earlier test.
        YoutubeLiveHelper.authState = null;
        assertTrue(YoutubeLiveHelper.isSignedIn(app));
        final List<String> status = Collections.synchronizedList(new ArrayList<String>());
        YoutubeLiveHelper.authState.performActionWithFreshTokens(new AuthorizationService(app),
                new YoutubeAuthCallback(app, new YoutubeLiveHelper.StatusCallback() {
                    @Override
                    public void onSuccess() {
                        status.add("ok");
                    }
                }));
        await(() -> !status.isEmpty());
        return app;
    }
}
