/*
 * Keeps the state of one YouTube live session in static fields and drives it through the YouTube
 * Data API. isSignedIn restores a saved AuthState and starts a token refresh. createLiveBroadcast
 * makes a public broadcast and an RTMP stream, binds them, and records the ids, ingestion address
 * and chat id. scheduleStreamCheck then polls the stream on a Timer with fresh tokens and moves
 * the broadcast to live once the stream is active, checking again every 2 seconds until the
 * lifecycle is live or liveStarting. scheduleChatPoll runs a chat poll on a second timer, and
 * buildChatMessage formats one chat line with badge images sized by a preference.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import androidx.annotation.Nullable;

import io.vallelin.locs.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class YoutubeLiveHelper {

    /**
     * The last broadcast lifecycle returned by a transition. It is null after a new broadcast is
     * created, and the stream check tests it against live and liveStarting.
     */
    public static String  lifeCycleStatus;
    public static String  broadcastTitle;
    public static String  streamName;
    public static String  ingestionAddress;
    public static String  streamId;
    public static String  broadcastId;
    public static String  liveChatId;
    /**
     * The status last read for the stream by the stream check.
     */
    public static String  streamStatus;

    public static String  channelTitle;
    public static String  profileImageUrl;

    /**
     * Loaded by isSignedIn only while it is null, and used by scheduleStreamCheck to get fresh
     * tokens; while it is null, the check does nothing and calls no callback.
     */
    public static AuthState authState;

    /**
     * Each scheduling call cancels the previous timer of its kind before making a new one.
     */
    public static Timer checkTimer;
    public static Timer chatTimer;

    public static StatusCallback statusCallback;

    /**
     * onSuccess runs on the main thread from onPostExecute; onError is called from the background
     * thread and does nothing unless overridden.
     */
    public static abstract class StatusCallback {

        public abstract void onSuccess();

        public void onError(String errorMsg) { }
    }

    public static abstract class TimerCallback {

        public abstract void onMessage(Date time, CharSequence message);

        public void onError(String errorMsg) { }
    }


    /**
     * The saved JSON is read only while no AuthState is held in memory. Missing, empty or
     * malformed JSON leaves authState null, so the result is false. Once a state is restored, a
     * token refresh is started with a YoutubeStatusCallback, and the result is isAuthorized at the
     * moment of return.
     */
    public static boolean isSignedIn(Context context) {

        if (authState == null) {

            SharedPreferences prefs = context.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);

            String authJson = prefs.getString("AUTH_STATE_GOOGLE", null);

            if (!TextUtils.isEmpty(authJson)) {

                try { authState = AuthState.jsonDeserialize(authJson); }
                catch (JSONException jsonException) {
                    // NO-OP
                }
            }

            if (authState != null) {

                ForwardingLogger forwardingLogger =  new ForwardingLogger();

                if (authState != null) {

                    AuthorizationService authorizationService = new AuthorizationService(context);

                    authState.performActionWithFreshTokens(authorizationService, new YoutubeStatusCallback(context, forwardingLogger));

                    authorizationService.dispose();
                }
            }
        }

        return (authState != null && authState.isAuthorized());
    }

    /**
     * Makes three blocking API calls in order: insert the broadcast, insert the stream, then bind
     * the stream to the broadcast. The static fields are assigned only after all three succeed, so
     * an IOException leaves the previous session's values in place. The titles come from
     * broadcastTitle: a title of Demo gives Demo Live Broadcast and Demo Live Stream.
     */
    public static void createLiveBroadcast(YouTube youtube) throws IOException {

        String title = String.format("%s Live Broadcast", broadcastTitle);
        String privacyStatus = "public";

        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();

        broadcastSnippet.title = title;
        // Scheduled to start now, with the monitor stream turned off.
        broadcastSnippet.scheduledStartTime = new DateTime(false, new Date().getTime(), null);

        LiveBroadcastStatus broadcastStatus = new LiveBroadcastStatus();
        broadcastStatus.privacyStatus = privacyStatus;

        LiveBroadcastContentDetails broadcastContentDetails = new LiveBroadcastContentDetails();
        MonitorStreamInfo monitorStream =  new MonitorStreamInfo();

        monitorStream.enableMonitorStream = false;
        broadcastContentDetails.monitorStream = monitorStream;

        LiveBroadcast liveBroadcast = new LiveBroadcast();

        liveBroadcast.kind = "youtube#liveBroadcast";
        liveBroadcast.snippet = broadcastSnippet;
        liveBroadcast.status = broadcastStatus;
        liveBroadcast.contentDetails = broadcastContentDetails;

        LiveBroadcast createBroadcast = youtube.new LiveBroadcasts()
                .new Insert("snippet,status,contentDetails", liveBroadcast).execute();

        String sTitle = String.format("%s Live Stream", broadcastTitle);

        LiveStreamSnippet streamSnippet =  new LiveStreamSnippet();

        streamSnippet.title = sTitle;

        CdnSettings cdnSettings = new CdnSettings();
        cdnSettings.frameRate = "variable";
        cdnSettings.resolution = "variable";
        cdnSettings.ingestionType = "rtmp";

        LiveStream stream = new LiveStream();
        stream.kind = "youtube#liveStream";
        stream.snippet = streamSnippet;
        stream.cdn = cdnSettings;

        LiveStream createStream = youtube.new LiveStreams()
                .new Insert("snippet,cdn,status", stream).execute();

        // Bind the new stream to the new broadcast
        String id = createBroadcast.id;

        YouTube.LiveBroadcasts.Bind requestBroadcast = youtube.new LiveBroadcasts().new Bind(id, "id,contentDetails,snippet");

        requestBroadcast.streamId = createStream.id;

        LiveBroadcast bindBroadcast = requestBroadcast.execute();

        // The stream name and ingestion address come from the created stream; the chat id comes
        // from the bound broadcast.
        IngestionInfo ingestionInfo = createStream.cdn.ingestionInfo;

        YoutubeLiveHelper.streamName = ingestionInfo.streamName;
        YoutubeLiveHelper.ingestionAddress = ingestionInfo.ingestionAddress;
        YoutubeLiveHelper.streamId = createStream.id;
        YoutubeLiveHelper.broadcastId = bindBroadcast.id;
        YoutubeLiveHelper.liveChatId = bindBroadcast.snippet.liveChatId;
        // The new broadcast is not live yet, whatever an earlier one reached.
        YoutubeLiveHelper.lifeCycleStatus = null;
    }

    /**
     * Runs once after delay ms on a new Timer. The timer thread asks for fresh tokens, and the API
     * calls run in an AsyncTask that gets the access token as its parameter.
     */
    public static void scheduleStreamCheck(Context context, StatusCallback callback, int delay) {

        if (checkTimer != null) { checkTimer.cancel(); }

        checkTimer =  new Timer();

        checkTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        if (authState != null) {

                            AuthorizationService authorizationService = new AuthorizationService(context);

                            authState.performActionWithFreshTokens(authorizationService, new AuthState.AuthStateAction() {

                                @Override
                                public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException exception) {

                                    new AsyncTask<String, Void, Boolean>() {

                                        @Override
                                        public Boolean doInBackground(String... params) {

                                            try {

                                                String token = params[0];

                                                HttpTransport http = AppContext.newHttpTransport();
                                                DefaultJsonFactory json = new DefaultJsonFactory();

                                                Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod());

                                                credential.setAccessToken(token);

                                                YouTube.Builder builder =  new YouTube.Builder(http, json, credential);
                                                builder.applicationName = context.getString(R.string.app_name);

                                                YouTube youtube = new YouTube(builder);

                                                // Both ids come from createLiveBroadcast; without
                                                // them no request is made, the task returns true and
                                                // onSuccess runs.
                                                if (streamId != null && broadcastId != null) {

                                                    YouTube.LiveStreams.List listRequest = youtube.new LiveStreams().new List("id,status");
                                                    listRequest.id = streamId;

                                                    LiveStreamListResponse streamListResponse = listRequest.execute();

                                                    for (LiveStream stream : streamListResponse.items) {

                                                        if (stream == null) { continue; }

                                                        streamStatus = stream.status.streamStatus;

                                                        // When the stream is active and the broadcast is not
                                                        // already live or starting, a transition to live is
                                                        // requested and the returned lifecycle is stored.
                                                        if ("active".equals(streamStatus)) {
                                                            if (!"live".equals(lifeCycleStatus) && 
                                                                !"liveStarting".equals(lifeCycleStatus)) {

                                                                LiveBroadcast broadcast = youtube.new LiveBroadcasts()
                                                                                .new Transition("live", broadcastId, "id,status")
                                                                                .execute();

                                                                lifeCycleStatus = broadcast.status.lifeCycleStatus;
                                                            }
                                                        }

                                                        // Until the lifecycle is live or liveStarting,
                                                        // another check is scheduled in 2000 ms and replaces
                                                        // checkTimer; once one of them is reached, the timer
                                                        // is cancelled and no more checks run.
                                                        if (!"live".equals(lifeCycleStatus) && 
                                                            !"liveStarting".equals(lifeCycleStatus)) {

                                                            scheduleStreamCheck(context, callback, 2000);
                                                            continue;
                                                        }

                                                        if (checkTimer != null) { checkTimer.cancel(); }
                                                    }
                                                }
                                            }
                                            catch (GoogleJsonResponseException e) {

                                                // An API error passes the server's message to
                                                // onError and returns false, so onSuccess does not
                                                // run for this check.
                                                Log.e("YoutubeApiHelper", "GoogleJsonResponseException code: " +
                                                                                    e.details.code  + " : " + e.details.message);

                                                e.printStackTrace();

                                                if (callback != null) { callback.onError(e.details.message); }

                                                return false;
                                            }
                                            catch (IOException e) {

                                                Log.e("YoutubeApiHelper", "IOException: " + e.getMessage());
                                                e.printStackTrace();

                                                if (callback != null) { callback.onError(e.getMessage()); }

                                                return false;
                                            }
                                            catch (Throwable t) {

                                                Log.e("YoutubeApiHelper", "Throwable: " + t.getMessage());
                                                t.printStackTrace();

                                                if (callback != null) { callback.onError(t.getMessage()); }

                                                return false;
                                            }

                                            return true;
                                        }

                                        @Override
                                        public void onPostExecute(Boolean success) {

                                            // onSuccess runs after every check that ends without
                                            // an exception, including checks that only scheduled
                                            // another one.
                                            if (callback != null && success) { callback.onSuccess(); }
                                        }

                                    }.execute(accessToken);
                                }
                            });

                            authorizationService.dispose();
                        }
                    }

                }, delay);
    }

    public static void cancelChatTimer() {

        if (chatTimer != null) { chatTimer.cancel(); }
    }

    /**
     * Replaces any pending poll: the old chat timer is cancelled and a ChatPollTask with the chat
     * id, token and callback runs once after delay ms on a new timer.
     */
    public static void scheduleChatPoll(Context context, String id, String token, long delay,
                                     TimerCallback callback) {

        cancelChatTimer();

        chatTimer = new Timer();

        chatTimer.schedule(new ChatPollTask(context, id, token, callback), delay);
    }

    /**
     * Builds a line of the form [amount SUPERCHAT RECEIVED FROM ]badges displayName[: message].
     * Badges come in the order owner, moderator, sponsor, each as an image span on a two-space
     * string. For example, a moderator with display name X who writes hi gives the moderator badge
     * followed by X: hi.
     */
    public static CharSequence buildChatMessage(Context context, String message,
            ChatAuthor chatAuthor,  SuperChatDetails superChatDetails) {

        SpannableStringBuilder sb = new SpannableStringBuilder();

        if (superChatDetails != null) {

            String amount = superChatDetails.amountDisplayString;
            String header = " SUPERCHAT RECEIVED FROM ";

            sb.append(amount).append(header);
        }

        ArrayList<SpannableString> builtBadges = new ArrayList<>();

        Drawable badgeDrawable;
        int sizeInPixels;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The chat_text_size_value preference sets the badge size: small 32, medium 48, large 64
        // px. Any other value leaves the drawable's bounds as they are.
        String val = prefs.getString("chat_text_size_value", "small");

        if (chatAuthor.isChatOwner) {

            badgeDrawable = context.getResources()
                    .getDrawable(com.cyledex.screenstream.free.R.drawable.youtube_owner_16);

            switch (val) {
                case "small":
                    sizeInPixels = 32;
                    break;
                case "medium":
                    sizeInPixels = 48;
                    break;
                case "large":
                    sizeInPixels = 64;
                    break;
                default:
                    sizeInPixels = -1;
                    break;
            }

            if (sizeInPixels > 0) {
                badgeDrawable.setBounds(0, 0, sizeInPixels, sizeInPixels);
            }

            ImageSpan badgeSpan = new ImageSpan(badgeDrawable, ImageSpan.ALIGN_BOTTOM);

            // The span covers only the first of the two spaces (start 0, end 1), so the second
            // space separates the badge from the text after it.
            SpannableString ss = new SpannableString("  ");

            int start = 0;
            int end = ss.length() - 1;

            ss.setSpan(badgeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builtBadges.add(ss);
        }

        if (chatAuthor.isChatModerator) {

            badgeDrawable = context.getResources()
                    .getDrawable(com.cyledex.screenstream.free.R.drawable.youtube_moderator_16);

            switch (val) {
                case "small":
                    sizeInPixels = 32;
                    break;
                case "medium":
                    sizeInPixels = 48;
                    break;
                case "large":
                    sizeInPixels = 64;
                    break;
                default:
                    sizeInPixels = -1;
                    break;
            }

            if (sizeInPixels > 0) {
                badgeDrawable.setBounds(0, 0, sizeInPixels, sizeInPixels);
            }

            ImageSpan badgeSpan = new ImageSpan(badgeDrawable, ImageSpan.ALIGN_BOTTOM);

            SpannableString ss = new SpannableString("  ");

            int start = 0;
            int end = ss.length() - 1;

            ss.setSpan(badgeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builtBadges.add(ss);
        }

        if (chatAuthor.isChatSponsor) {

            badgeDrawable = context.getResources()
                    .getDrawable(com.cyledex.screenstream.free.R.drawable.youtube_sponsor_16);

            switch (val) {
                case "small":
                    sizeInPixels = 32;
                    break;
                case "medium":
                    sizeInPixels = 48;
                    break;
                case "large":
                    sizeInPixels = 64;
                    break;
                default:
                    sizeInPixels = -1;
                    break;
            }

            if (sizeInPixels > 0) {
                badgeDrawable.setBounds(0, 0, sizeInPixels, sizeInPixels);
            }

            ImageSpan badgeSpan = new ImageSpan(badgeDrawable, ImageSpan.ALIGN_BOTTOM);

            SpannableString ss = new SpannableString("  ");

            int start = 0;
            int end = ss.length() - 1;

            ss.setSpan(badgeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builtBadges.add(ss);
        }

        if (builtBadges.size() > 0) {
            for (CharSequence badge : builtBadges) { sb.append(badge); }
        }

        sb.append(chatAuthor.displayName);

        // A null or empty message gives just the author, with no colon.
        if (message != null && !message.isEmpty()) { sb.append(": ").append(message); }

        return sb;
    }
}
