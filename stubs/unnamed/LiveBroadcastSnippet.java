// Stand-in for the YouTube Data API v3 client (google-api-services-youtube) model type LiveBroadcastSnippet, with public fields as
// the app reads them; the requests of YouTube/YouTubeService are answered by the in-memory YouTubeLive.
package unnamed;

public class LiveBroadcastSnippet {

    public String title;
    public DateTime scheduledStartTime;
    public String liveChatId;
}
