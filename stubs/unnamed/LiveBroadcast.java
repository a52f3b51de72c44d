// Stand-in for the YouTube Data API v3 client (google-api-services-youtube) model type LiveBroadcast, with public fields as
// the app reads them; the requests of YouTube/YouTubeService are answered by the in-memory YouTubeLive.
package unnamed;

public class LiveBroadcast {

    public String id;
    public String kind;
    public LiveBroadcastSnippet snippet;
    public LiveBroadcastStatus status;
    public LiveBroadcastContentDetails contentDetails;
}
