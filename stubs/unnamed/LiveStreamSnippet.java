// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): a stream's title.
package unnamed;

public class LiveStreamSnippet {
    public String title;
}
