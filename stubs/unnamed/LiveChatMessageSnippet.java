// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): a chat message's text, super chat and time.
package unnamed;

public class LiveChatMessageSnippet {
    public String displayMessage;
    public SuperChatDetails superChatDetails;
    public DateTime publishedAt;
}
