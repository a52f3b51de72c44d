// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): a live stream (the ingestion point a broadcast is bound to).
package unnamed;

public class LiveStream {
    public String kind;
    public String id;
    public LiveStreamSnippet snippet;
    public CdnSettings cdn;
    public LiveStreamStatus status;
}
