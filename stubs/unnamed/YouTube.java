// Stand-in for the YouTube Data API v3 client (google-api-services-youtube: YouTube with its LiveBroadcasts,
// LiveStreams and Channels requests), in the shape the app calls it (public fields, inner request classes). The
// requests are answered by the in-memory YouTubeLive.
package unnamed;

import java.io.IOException;

public class YouTube {

    public static class Builder {
        public String applicationName;
        public final HttpTransport transport;
        public final JsonFactory jsonFactory;
        public final Credential credential;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, Credential credential) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
            this.credential = credential;
        }
    }

    public final Credential credential;
    public final String applicationName;

    public YouTube(Builder builder) {
        credential = builder.credential;
        applicationName = builder.applicationName;
    }

    public class LiveBroadcasts {

        public class Insert {
            public final LiveBroadcast content;

            public Insert(String part, LiveBroadcast content) {
                this.content = content;
            }

            public LiveBroadcast execute() throws IOException {
                return YouTubeLive.insertBroadcast(credential, content);
            }
        }

        public class Bind {
            public final String id;
            public String streamId;

            public Bind(String id, String part) {
                this.id = id;
            }

            public LiveBroadcast execute() throws IOException {
                return YouTubeLive.bind(credential, id, streamId);
            }
        }

        public class Transition {
            public final String broadcastStatus;
            public final String id;

            public Transition(String broadcastStatus, String id, String part) {
                this.broadcastStatus = broadcastStatus;
                this.id = id;
            }

            public LiveBroadcast execute() throws IOException {
                return YouTubeLive.transition(credential, broadcastStatus, id);
            }
        }
    }

    public class LiveStreams {

        public class Insert {
            public final LiveStream content;

            public Insert(String part, LiveStream content) {
                this.content = content;
            }

            public LiveStream execute() throws IOException {
                return YouTubeLive.insertStream(credential, content);
            }
        }

        public class List {
            public String id;

            public List(String part) {
            }

            public LiveStreamListResponse execute() throws IOException {
                return YouTubeLive.listStreams(credential, id);
            }
        }
    }

    public class Channels {

        public class List {
            public boolean mine;

            public List(String part) {
            }

            public ChannelListResponse execute() throws IOException {
                if (!mine) {
                    throw new GoogleJsonResponseException(400, "No filter selected");
                }
                return YouTubeLive.listMyChannels(credential);
            }
        }
    }
}
