// Stand-in for the YouTube Data API's Thumbnail model (google-api-services-youtube; here under the name the app's
// package gives it): one thumbnail image.
package unnamed;

public final class ThumbnailImage extends JsonMapBase {
    @JsonKey
    public Long height;

    @JsonKey
    public String url;

    @JsonKey
    public Long width;
}
