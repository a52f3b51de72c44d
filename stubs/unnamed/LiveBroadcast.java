// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): a live broadcast.
package unnamed;

public class LiveBroadcast {
    public String kind;
    public String id;
    public LiveBroadcastSnippet snippet;
    public LiveBroadcastStatus status;
    public LiveBroadcastContentDetails contentDetails;
}
