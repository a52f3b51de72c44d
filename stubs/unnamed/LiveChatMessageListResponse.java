// Stand-in for the YouTube Data API v3 client (google-api-services-youtube) model type LiveChatMessageListResponse, with public fields as
// the app reads them; the requests of YouTube/YouTubeService are answered by the in-memory YouTubeLive.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class LiveChatMessageListResponse {

    public List<LiveChatMessage> items = new ArrayList<>();
    public String nextPageToken;
    public long pollingIntervalMillis;
}
