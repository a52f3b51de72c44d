// Part of the YouTube Data API stand-in (not a client class): the in-memory live service that YouTube and
// YouTubeService requests reach, in place of the YouTube servers. It inserts broadcasts (with their live chat)
// and streams (with an ingestion address, from -Dyoutube.ingest=, and a new stream name), binds them, reports a
// stream "active" while the pipeline sends to its address (the GStreamer stand-in calls ingestStarted and
// ingestStopped), makes the allowed life cycle transitions (live only with an active bound stream), and lists
// the chat messages posted to a broadcast's chat (postChatMessage, in place of other viewers) page by page.
// Requests without an access token are refused with 401.
package unnamed;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class YouTubeLive {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, LiveBroadcast> broadcasts = new HashMap<>();
    private static final Map<String, LiveStream> streams = new HashMap<>();
    private static final Map<String, List<LiveChatMessage>> chats = new HashMap<>();
    private static final Set<String> ingesting = new HashSet<>();

    private static String newId(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(i == length - 1 ? 62 : CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Any non-empty access token passes; unlike the YouTube servers, the token is never checked
     * for validity, expiry or scope, and all callers share the same broadcasts, streams and chats.
     */
    private static void authorize(Credential credential) throws GoogleJsonResponseException {
        if (credential == null || credential.accessToken == null || credential.accessToken.isEmpty()) {
            throw new GoogleJsonResponseException(401, "Login Required");
        }
    }

    private static GoogleJsonResponseException error(int code, String message) {
        return new GoogleJsonResponseException(code, message);
    }

    static synchronized LiveBroadcast insertBroadcast(Credential credential, LiveBroadcast request)
            throws GoogleJsonResponseException {
        authorize(credential);
        if (request.snippet == null || request.snippet.title == null || request.snippet.title.isEmpty()) {
            throw error(400, "Title is required");
        }
        if (request.snippet.scheduledStartTime == null) {
            throw error(400, "Scheduled start time is required");
        }
        if (request.status == null || request.status.privacyStatus == null) {
            throw error(400, "Privacy status is required");
        }
        LiveBroadcast broadcast = new LiveBroadcast();
        broadcast.kind = "youtube#liveBroadcast";
        broadcast.id = newId(11);
        broadcast.snippet = new LiveBroadcastSnippet();
        broadcast.snippet.title = request.snippet.title;
        broadcast.snippet.scheduledStartTime = request.snippet.scheduledStartTime;
        broadcast.snippet.liveChatId = "Cg0KC" + broadcast.id;
        broadcast.status = new LiveBroadcastStatus();
        broadcast.status.privacyStatus = request.status.privacyStatus;
        broadcast.status.lifeCycleStatus = "created";
        broadcast.contentDetails = new LiveBroadcastContentDetails();
        broadcast.contentDetails.monitorStream = request.contentDetails != null
                ? request.contentDetails.monitorStream : null;
        broadcasts.put(broadcast.id, broadcast);
        chats.put(broadcast.snippet.liveChatId, new ArrayList<>());
        return broadcast;
    }

    static synchronized LiveStream insertStream(Credential credential, LiveStream request)
            throws GoogleJsonResponseException {
        authorize(credential);
        if (request.snippet == null || request.snippet.title == null || request.snippet.title.isEmpty()) {
            throw error(400, "Title is required");
        }
        if (request.cdn == null || !"rtmp".equals(request.cdn.ingestionType)) {
            throw error(400, "Ingestion type must be rtmp");
        }
        LiveStream stream = new LiveStream();
        stream.kind = "youtube#liveStream";
        stream.id = newId(22);
        stream.snippet = new LiveStreamSnippet();
        stream.snippet.title = request.snippet.title;
        stream.cdn = new CdnSettings();
        stream.cdn.frameRate = request.cdn.frameRate;
        stream.cdn.resolution = request.cdn.resolution;
        stream.cdn.ingestionType = request.cdn.ingestionType;
        stream.cdn.ingestionInfo = new IngestionInfo();
        stream.cdn.ingestionInfo.ingestionAddress = System.getProperty("youtube.ingest", "rtmp://127.0.0.1:1935/live2");
        stream.cdn.ingestionInfo.streamName = String.join("-", newId(4), newId(4), newId(4), newId(4)).toLowerCase();
        stream.status = new LiveStreamStatus();
        stream.status.streamStatus = "ready";
        streams.put(stream.id, stream);
        return stream;
    }

    static synchronized LiveBroadcast bind(Credential credential, String broadcastId, String streamId)
            throws GoogleJsonResponseException {
        authorize(credential);
        LiveBroadcast broadcast = broadcasts.get(broadcastId);
        if (broadcast == null) {
            throw error(404, "Broadcast not found");
        }
        if (streamId != null && !streams.containsKey(streamId)) {
            throw error(404, "Stream not found");
        }
        broadcast.contentDetails.boundStreamId = streamId;
        broadcast.status.lifeCycleStatus = streamId != null ? "ready" : "created";
        return broadcast;
    }

    private static void updateStatus(LiveStream stream) {
        IngestionInfo info = stream.cdn.ingestionInfo;
        boolean active = ingesting.contains(info.ingestionAddress + "/" + info.streamName);
        if (active) {
            stream.status.streamStatus = "active";
        } else if ("active".equals(stream.status.streamStatus)) {
            stream.status.streamStatus = "inactive";
        }
    }

    static synchronized LiveStreamListResponse listStreams(Credential credential, String ids)
            throws GoogleJsonResponseException {
        authorize(credential);
        LiveStreamListResponse response = new LiveStreamListResponse();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            LiveStream stream = streams.get(id.trim());
            if (stream != null) {
                updateStatus(stream);
                response.items.add(stream);
            }
        }
        return response;
    }

    static synchronized LiveBroadcast transition(Credential credential, String status, String broadcastId)
            throws GoogleJsonResponseException {
        authorize(credential);
        LiveBroadcast broadcast = broadcasts.get(broadcastId);
        if (broadcast == null) {
            throw error(404, "Broadcast not found");
        }
        String from = broadcast.status.lifeCycleStatus;
        // Live is allowed straight from ready even when monitorStream is enabled, whereas YouTube
        // requires a testing step first in that case.
        boolean allowed = "testing".equals(status) ? "ready".equals(from)
                : "live".equals(status) ? "ready".equals(from) || "testing".equals(from)
                : "complete".equals(status) && ("live".equals(from) || "testing".equals(from));
        if (!allowed) {
            throw error(403, "Invalid transition");
        }
        if (!"complete".equals(status)) {
            LiveStream stream = streams.get(broadcast.contentDetails.boundStreamId);
            if (stream == null) {
                throw error(403, "Stream inactive");
            }
            updateStatus(stream);
            if (!"active".equals(stream.status.streamStatus)) {
                throw error(403, "Stream inactive");
            }
        }
        // The new status is set at once; YouTube passes through testStarting or liveStarting
        // before reaching testing or live.
        broadcast.status.lifeCycleStatus = status;
        return broadcast;
    }

    static synchronized LiveChatMessageListResponse listChat(Credential credential, String liveChatId,
            String pageToken) throws GoogleJsonResponseException {
        authorize(credential);
        List<LiveChatMessage> chat = chats.get(liveChatId);
        if (chat == null) {
            throw error(404, "Live chat not found");
        }
        int start;
        try {
            start = pageToken == null ? 0 : Integer.parseInt(pageToken);
        } catch (NumberFormatException e) {
            throw error(400, "Invalid page token");
        }
        LiveChatMessageListResponse response = new LiveChatMessageListResponse();
        response.items.addAll(chat.subList(Math.min(start, chat.size()), chat.size()));
        // The page token is just the message count as a decimal string, parsed back above, and
        // each page holds every message after it; YouTube's tokens are opaque and its pages are
        // capped by maxResults.
        response.nextPageToken = String.valueOf(chat.size());
        // Fixed at two seconds here; YouTube sets the polling interval in each response.
        response.pollingIntervalMillis = 2000;
        return response;
    }

    // The signed-in user's channel: its title and picture from -Dyoutube.channel.title / -Dyoutube.channel.thumbnail.
    static ChannelListResponse listMyChannels(Credential credential) throws GoogleJsonResponseException {
        authorize(credential);
        Channel channel = new Channel();
        // A new random id on every call, unlike YouTube, where the signed-in user's channel keeps
        // one id.
        channel.id = "UC" + newId(22);
        channel.snippet = new ChannelSnippet();
        channel.snippet.title = System.getProperty("youtube.channel.title", "YouTube user");
        channel.snippet.thumbnailUrl = System.getProperty("youtube.channel.thumbnail");
        ChannelListResponse response = new ChannelListResponse();
        response.items.add(channel);
        return response;
    }

    // A viewer posts to a broadcast's live chat.
    public static synchronized void postChatMessage(String liveChatId, ChatAuthor author, String text,
            SuperChatDetails superChat) {
        List<LiveChatMessage> chat = chats.get(liveChatId);
        if (chat == null) {
            throw new IllegalArgumentException("Live chat not found: " + liveChatId);
        }
        LiveChatMessage message = new LiveChatMessage();
        message.id = newId(24);
        message.authorDetails = author;
        message.snippet = new LiveChatMessageSnippet();
        message.snippet.displayMessage = text;
        message.snippet.superChatDetails = superChat;
        message.snippet.publishedAt = new DateTime(false, System.currentTimeMillis(), 0);
        chat.add(message);
    }

    // The pipeline sends to (or stops sending to) an RTMP address.
    public static synchronized void ingestStarted(String url) {
        ingesting.add(url);
    }

    public static synchronized void ingestStopped(String url) {
        ingesting.remove(url);
    }
}
