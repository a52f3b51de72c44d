// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): a broadcast's title, scheduled start and chat.
package unnamed;

public class LiveBroadcastSnippet {
    public String title;
    public DateTime scheduledStartTime;
    public String liveChatId;
}
