/*
 * Runs one step of a repeating YouTube live chat poll. It gets a fresh access token through the
 * shared YoutubeLiveHelper.authState, then on an AsyncTask requests one page of messages for
 * liveChatId, starting at pageToken. Each message is formatted and handed to the listener with its
 * publish time, and a new poll is scheduled with the response's next page token and suggested
 * interval. The chain therefore continues only while requests succeed: a failure goes to the
 * listener's onError and nothing is rescheduled.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import io.vallelin.locs.R;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public final class ChatPollTask extends TimerTask {

    /**
     * All four values are final, so each page of the chat is fetched by its own task, built with
     * that page's token.
     */
    public final Context context;
    public final YoutubeLiveHelper.TimerCallback listener;
    public final String liveChatId;
    public final String pageToken;

    public ChatPollTask(Context context, String liveChatId, String pageToken, YoutubeLiveHelper.TimerCallback listener) {
        this.context = context;
        this.liveChatId = liveChatId;
        this.pageToken = pageToken;
        this.listener = listener;
    }

    // Fetches the next page of live chat messages with a fresh token, then schedules the next poll.
    public void run() {
        // With no auth state the task returns at once and schedules no further poll.
        if (null != YoutubeLiveHelper.authState) {
            AuthorizationService authorizationService = new AuthorizationService(context);
            // The access token given to this action becomes the AsyncTask's only parameter, which
            // is read back as tokens[0].
            YoutubeLiveHelper.authState.performActionWithFreshTokens(authorizationService, new AuthState.AuthStateAction() {
                @Override
                public void execute(@Nullable String accessToken, @Nullable final String idToken, @Nullable AuthorizationException exception) {
                    new AsyncTask<String, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(String... tokens) {
                            try {
                                Credential cred = Credentials.credential();
                                GoogleCredential credential = new GoogleCredential(AccessMethods.create());
                                credential.setAccessToken(tokens[0]);
                                YouTubeService.Builder builder = new YouTubeService.Builder(cred, new JsonFactory(), credential);
                                builder.applicationName = context.getString(R.string.app_name);
                                YouTubeService youtube = new YouTubeService(builder);
                                YouTubeService.ChatMessages chats = youtube.new ChatMessages();
                                // The part string picks snippet and author details. The fields
                                // mask narrows the response to what is read below: author fields
                                // for formatting, message text, super chat details, publish time,
                                // next page token and polling interval.
                                YouTubeService.ChatMessages.ListRequest request = chats.new ListRequest(liveChatId, "snippet, authorDetails");
                                request.pageToken = pageToken;
                                request.fields = "items(authorDetails(channelId,displayName,isChatModerator,isChatOwner,isChatSponsor,profileImageUrl),snippet(displayMessage,superChatDetails,publishedAt)),nextPageToken,pollingIntervalMillis";
                                LiveChatMessageListResponse response = request.execute();

                                List<LiveChatMessage> messageList = response.items;
                                for (int i = 0; i < messageList.size(); i++) {
                                    LiveChatMessage item = messageList.get(i);
                                    LiveChatMessageSnippet snippet = item.snippet;
                                    CharSequence formatted = YoutubeLiveHelper.buildChatMessage(context, snippet.displayMessage, item.authorDetails, snippet.superChatDetails);
                                    // publishedAt.value is passed straight to Date, which reads it
                                    // as epoch milliseconds; a null listener just drops the
                                    // messages.
                                    if (null != listener) listener.onMessage(new Date(snippet.publishedAt.value), formatted);
                                }

                                // Reached only after every message in the page was delivered. Any
                                // exception above skips it, so the first failure ends the polling
                                // chain.
                                YoutubeLiveHelper.scheduleChatPoll(context, liveChatId,response.nextPageToken, response.pollingIntervalMillis, listener);

                            } catch (ApiException e) {
                                // API errors log the code and message from details, but only the
                                // message is passed to the listener.
                                Log.e("YoutubeApiHelper", "GoogleJsonResponseException code: " + e.details.code + " : "
                                        + e.details.message);
                                e.printStackTrace();

                                if (null != listener) listener.onError(e.details.message);
                                return false;

                            } catch (IOException e) {
                                Log.e("YoutubeApiHelper", "IOException: " + e.getMessage());
                                e.printStackTrace();
                                if (null != listener) listener.onError(e.getMessage());
                                return false;
                            } catch (Throwable t) {
                                // The catch-all also traps runtime errors thrown by formatting or
                                // by listener callbacks, so none escapes the background thread and
                                // each is reported the same way.
                                Log.e("YoutubeApiHelper", "Throwable: " + t.getMessage());
                                t.printStackTrace();
                                if (null != listener) listener.onError(t.getMessage());
                                return false;
                            }
                            return true;
                        }
                        protected void onPostExecute(Boolean returnValue) {
                        }
                    }.execute(accessToken);
                }
            });
            // The service is released as soon as performActionWithFreshTokens returns.
            authorizationService.dispose();
        }
    }
}
