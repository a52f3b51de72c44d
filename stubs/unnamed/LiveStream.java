// Stand-in for the YouTube Data API v3 client (google-api-services-youtube) model type LiveStream, with public fields as
// the app reads them; the requests of YouTube/YouTubeService are answered by the in-memory YouTubeLive.
package unnamed;

public class LiveStream {

    public String id;
    public String kind;
    public LiveStreamSnippet snippet;
    public CdnSettings cdn;
    public LiveStreamStatus status;
}
