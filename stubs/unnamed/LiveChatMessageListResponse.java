// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): a page of chat messages, the next page's token and when to poll again.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class LiveChatMessageListResponse {
    public List<LiveChatMessage> items = new ArrayList<>();
    public String nextPageToken;
    public long pollingIntervalMillis;
}
