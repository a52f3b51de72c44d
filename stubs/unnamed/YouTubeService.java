// Stand-in for the YouTube Data API v3 client's live chat part (YouTube.LiveChatMessages.List), under the names the
// app's chat poll gives it. The requests are answered by the in-memory YouTubeLive.
package unnamed;

import java.io.IOException;

public class YouTubeService {

    public static class Builder {
        public String applicationName;
        public final Credential transport;
        public final JsonFactory jsonFactory;
        public final Credential credential;

        public Builder(Credential transport, JsonFactory jsonFactory, Credential credential) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
            this.credential = credential;
        }
    }

    public final Credential credential;
    public final String applicationName;

    public YouTubeService(Builder builder) {
        credential = builder.credential;
        applicationName = builder.applicationName;
    }

    public class ChatMessages {

        public class ListRequest {
            public final String liveChatId;
            public String pageToken;
            public String fields;

            public ListRequest(String liveChatId, String part) {
                this.liveChatId = liveChatId;
            }

            public LiveChatMessageListResponse execute() throws IOException {
                return YouTubeLive.listChat(credential, liveChatId, pageToken);
            }
        }
    }
}
