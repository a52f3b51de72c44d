// Part of the YouTube Data API stand-in (not a client class): the in-memory YouTube live service that the YouTube and
// YouTubeService requests reach in place of www.googleapis.com. It takes only access tokens issued by the sign-in
// stand-in (AuthorizationService). Broadcasts and streams are inserted and bound as asked; a stream turns "active"
// when its ingest receives data (publish, the RTMP ingest's part, at the address of the setting youtube.ingest.url);
// a broadcast moves to live only with its bound stream active; chat messages posted to a broadcast's chat are listed
// page by page.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class YouTubeLive {

    static final Map<String, LiveBroadcast> broadcasts = new ConcurrentHashMap<>();
    static final Map<String, LiveStream> streams = new ConcurrentHashMap<>();
    static final Map<String, List<LiveChatMessage>> chats = new ConcurrentHashMap<>();
    static final long POLLING_INTERVAL_MILLIS = 2000;

    static void authorize(Credential credential) throws GoogleJsonResponseException {
        if (credential == null || !AuthorizationService.isValidAccessToken(credential.getAccessToken())) {
            throw new GoogleJsonResponseException(401, "Invalid Credentials");
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    static synchronized LiveBroadcast insertBroadcast(Credential credential, LiveBroadcast broadcast) throws GoogleJsonResponseException {
        authorize(credential);
        if (broadcast.snippet == null || broadcast.snippet.title == null || broadcast.status == null) {
            throw new GoogleJsonResponseException(400, "Required: snippet.title, status");
        }
        broadcast.id = newId();
        broadcast.snippet.liveChatId = newId();
        broadcast.status.lifeCycleStatus = "created";
        if (broadcast.contentDetails == null) {
            broadcast.contentDetails = new LiveBroadcastContentDetails();
        }
        broadcasts.put(broadcast.id, broadcast);
        chats.put(broadcast.snippet.liveChatId, new ArrayList<LiveChatMessage>());
        return broadcast;
    }

    static synchronized LiveStream insertStream(Credential credential, LiveStream stream) throws GoogleJsonResponseException {
        authorize(credential);
        if (stream.snippet == null || stream.snippet.title == null || stream.cdn == null) {
            throw new GoogleJsonResponseException(400, "Required: snippet.title, cdn");
        }
        stream.id = newId();
        stream.cdn.ingestionInfo = new IngestionInfo();
        stream.cdn.ingestionInfo.streamName = newId();
        stream.cdn.ingestionInfo.ingestionAddress = System.getProperty("youtube.ingest.url", "rtmp://127.0.0.1:1935/live2");
        stream.status = new LiveStreamStatus();
        stream.status.streamStatus = "ready";
        streams.put(stream.id, stream);
        return stream;
    }

    static synchronized LiveBroadcast bind(Credential credential, String broadcastId, String streamId) throws GoogleJsonResponseException {
        authorize(credential);
        LiveBroadcast broadcast = broadcast(broadcastId);
        if (streamId != null && !streams.containsKey(streamId)) {
            throw new GoogleJsonResponseException(404, "Stream not found");
        }
        broadcast.contentDetails.boundStreamId = streamId;
        broadcast.status.lifeCycleStatus = streamId == null ? "created" : "ready";
        return broadcast;
    }

    static synchronized LiveBroadcast transition(Credential credential, String status, String broadcastId) throws GoogleJsonResponseException {
        authorize(credential);
        LiveBroadcast broadcast = broadcast(broadcastId);
        LiveStream stream = broadcast.contentDetails.boundStreamId == null ? null : streams.get(broadcast.contentDetails.boundStreamId);
        if (status.equals(broadcast.status.lifeCycleStatus)) {
            throw new GoogleJsonResponseException(403, "Redundant transition");
        }
        if (stream == null || !"active".equals(stream.status.streamStatus)) {
            throw new GoogleJsonResponseException(403, "Invalid transition");
        }
        broadcast.status.lifeCycleStatus = status;
        return broadcast;
    }

    static LiveStreamListResponse listStreams(Credential credential, String ids) throws GoogleJsonResponseException {
        authorize(credential);
        LiveStreamListResponse response = new LiveStreamListResponse();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            if (streams.containsKey(id.trim())) {
                response.items.add(streams.get(id.trim()));
            }
        }
        return response;
    }

    static LiveChatMessageListResponse listChat(Credential credential, String liveChatId, String pageToken) throws GoogleJsonResponseException {
        authorize(credential);
        List<LiveChatMessage> chat = liveChatId == null ? null : chats.get(liveChatId);
        if (chat == null) {
            throw new GoogleJsonResponseException(404, "liveChatNotFound");
        }
        LiveChatMessageListResponse response = new LiveChatMessageListResponse();
        synchronized (chat) {
            int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
            response.items.addAll(chat.subList(Math.min(from, chat.size()), chat.size()));
            response.nextPageToken = String.valueOf(chat.size());
        }
        response.pollingIntervalMillis = POLLING_INTERVAL_MILLIS;
        return response;
    }

    static ChannelListResponse listMyChannels(Credential credential) throws GoogleJsonResponseException {
        authorize(credential);
        Channel channel = new Channel();
        channel.id = "UC" + Integer.toHexString(credential.getAccessToken().hashCode());
        channel.snippet = new ChannelSnippet();
        channel.snippet.title = System.getProperty("youtube.channel.title", "YouTube user");
        channel.snippet.thumbnailUrl = System.getProperty("youtube.channel.thumbnail");
        ChannelListResponse response = new ChannelListResponse();
        response.items.add(channel);
        return response;
    }

    /** The RTMP ingest's part: data arrived for this stream name, so the stream is active. */
    public static synchronized boolean publish(String streamName) {
        for (LiveStream stream : streams.values()) {
            if (stream.cdn.ingestionInfo.streamName.equals(streamName)) {
                stream.status.streamStatus = "active";
                return true;
            }
        }
        return false;
    }

    /** A viewer posts to a live chat (superChatAmount, e.g. "$5.00", or null). */
    public static void postChatMessage(String liveChatId, ChatAuthor author, String text, String superChatAmount) {
        LiveChatMessage message = new LiveChatMessage();
        message.authorDetails = author;
        message.snippet = new LiveChatMessageSnippet();
        message.snippet.displayMessage = text;
        message.snippet.publishedAt = new DateTime(false, System.currentTimeMillis(), 0);
        if (superChatAmount != null) {
            message.snippet.superChatDetails = new SuperChatDetails();
            message.snippet.superChatDetails.amountDisplayString = superChatAmount;
        }
        List<LiveChatMessage> chat = chats.get(liveChatId);
        synchronized (chat) {
            chat.add(message);
        }
    }

    static LiveBroadcast broadcast(String id) throws GoogleJsonResponseException {
        LiveBroadcast broadcast = id == null ? null : broadcasts.get(id);
        if (broadcast == null) {
            throw new GoogleJsonResponseException(404, "Broadcast not found");
        }
        return broadcast;
    }
}
