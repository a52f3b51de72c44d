// Stand-in for the YouTube Data API v3 client (google-api-services-youtube) model type ChatAuthor, with public fields as
// the app reads them; the requests of YouTube/YouTubeService are answered by the in-memory YouTubeLive.
package unnamed;

public class ChatAuthor {

    public String channelId;
    public String displayName;
    public boolean isChatModerator;
    public boolean isChatOwner;
    public boolean isChatSponsor;
    public String profileImageUrl;
}
