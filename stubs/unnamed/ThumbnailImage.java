// Stand-in for the YouTube Data API's Thumbnail model (google-api-services-youtube; here under the name the app's
// package gives it): one thumbnail image.
package unnamed;

/** One thumbnail image of a video or channel: its URL and size in pixels. */
public final class ThumbnailImage extends JsonMapBase {
    @JsonKey
    public Long height;

    @JsonKey
    public String url;

    @JsonKey
    public Long width;
}
