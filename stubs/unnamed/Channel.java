// Stand-in for the YouTube Data API v3 client (google-api-services-youtube) model type Channel, with public fields as
// the app reads them; the requests of YouTube/YouTubeService are answered by the in-memory YouTubeLive.
package unnamed;

public class Channel {

    public String id;
    public ChannelSnippet snippet;
}
