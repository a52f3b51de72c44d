// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): where a stream is sent: the ingestion address and the stream name (key).
package unnamed;

public class IngestionInfo {
    public String ingestionAddress;
    public String streamName;
}
