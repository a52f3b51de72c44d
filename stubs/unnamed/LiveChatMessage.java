// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): a live chat message.
package unnamed;

public class LiveChatMessage {
    public String id;
    public LiveChatMessageSnippet snippet;
    public ChatAuthor authorDetails;
}
