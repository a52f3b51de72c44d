// Stand-in for the YouTube Data API client's service class as the chat poller names it
// (google-api-services-youtube; here under the name the app's package gives it): live chat message list
// requests, answered by the in-memory service YouTubeLive with the builder's credential.
package unnamed;

import java.io.IOException;

public class YouTubeService {
    public static class Builder {
        public final Credential transport;
        public final JsonFactory jsonFactory;
        public final Credential credential;
        public String applicationName;

        public Builder(Credential transport, JsonFactory jsonFactory, Credential credential) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
            this.credential = credential;
        }
    }

    public final Credential credential;
    public final String applicationName;

    public YouTubeService(Builder builder) {
        this.credential = builder.credential;
        this.applicationName = builder.applicationName;
    }

    public class ChatMessages {
        public class ListRequest {
            private final String liveChatId;
            public String pageToken;
            public String fields;

            public ListRequest(String liveChatId, String part) {
                this.liveChatId = liveChatId;
            }

            /**
             * Ignores fields and part, so whole message resources come back; YouTube trims the
             * response to the named parts and fields.
             */
            public LiveChatMessageListResponse execute() throws IOException {
                return YouTubeLive.listChat(credential, liveChatId, pageToken);
            }
        }
    }
}
