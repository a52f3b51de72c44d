// Stand-in for the YouTube Data API v3 client (google-api-services-youtube) model type CdnSettings, with public fields as
// the app reads them; the requests of YouTube/YouTubeService are answered by the in-memory YouTubeLive.
package unnamed;

public class CdnSettings {

    public String frameRate;
    public String resolution;
    public String ingestionType;
    public IngestionInfo ingestionInfo;
}
