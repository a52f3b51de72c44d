// Stand-in for the YouTube Data API v3 client (google-api-services-youtube) model type ChannelListResponse, with public fields as
// the app reads them; the requests of YouTube/YouTubeService are answered by the in-memory YouTubeLive.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ChannelListResponse {

    public List<Channel> items = new ArrayList<>();
}
