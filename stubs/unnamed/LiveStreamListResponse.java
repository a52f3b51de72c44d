// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): the streams a list request found.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class LiveStreamListResponse {
    public List<LiveStream> items = new ArrayList<>();
}
