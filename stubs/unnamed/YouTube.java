// Stand-in for the YouTube Data API client's service class (google-api-services-youtube; here under the name the
// app's package gives it): live broadcast and live stream requests, answered by the in-memory service
// YouTubeLive with the builder's credential.
package unnamed;

import java.io.IOException;

public class YouTube {
    public static class Builder {
        public final HttpTransport transport;
        public final JsonFactory jsonFactory;
        public final Credential credential;
        public String applicationName;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, Credential credential) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
            this.credential = credential;
        }
    }

    public final Credential credential;
    public final String applicationName;

    /**
     * Keeps only the credential and application name; the transport and JSON factory go unused, so
     * no HTTP request is ever made and every execute is answered in-process by YouTubeLive.
     */
    public YouTube(Builder builder) {
        this.credential = builder.credential;
        this.applicationName = builder.applicationName;
    }

    public class LiveBroadcasts {
        public class Insert {
            private final LiveBroadcast content;

            /**
             * The part argument is dropped here, as in the other requests, so execute returns
             * every field, whereas YouTube returns only the parts named.
             */
            public Insert(String part, LiveBroadcast content) {
                this.content = content;
            }

            public LiveBroadcast execute() throws IOException {
                return YouTubeLive.insertBroadcast(credential, content);
            }
        }

        public class Bind {
            private final String id;
            public String streamId;

            public Bind(String id, String part) {
                this.id = id;
            }

            public LiveBroadcast execute() throws IOException {
                return YouTubeLive.bind(credential, id, streamId);
            }
        }

        public class Transition {
            private final String broadcastStatus;
            private final String id;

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
            private final LiveStream content;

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
