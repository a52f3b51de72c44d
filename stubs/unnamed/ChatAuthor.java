// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): the author of a chat message.
package unnamed;

public class ChatAuthor {
    public String channelId;
    public String displayName;
    public String profileImageUrl;
    public boolean isChatOwner;
    public boolean isChatModerator;
    public boolean isChatSponsor;
}
