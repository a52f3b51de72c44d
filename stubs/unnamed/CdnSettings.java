// Stand-in for the YouTube Data API client (google-api-services-youtube, whose models keep private fields; here under
// the names the app's package gives them, with the public fields the app reads): a stream's ingestion settings.
package unnamed;

public class CdnSettings {
    public String frameRate;
    public String resolution;
    public String ingestionType;
    public IngestionInfo ingestionInfo;
}
