// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): a broadcast's monitor stream and bound stream.
package unnamed;

public class LiveBroadcastContentDetails {
    public MonitorStreamInfo monitorStream;
    public String boundStreamId;
}
