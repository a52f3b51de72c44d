/*
 * JSON-mapped set of thumbnail images at five sizes, narrowing the base class's set and copy
 * results to this type.
 */
package unnamed;

public final class ThumbnailDetails extends JsonMapBase {
  /**
   * default is a Java keyword, so the field uses another name and the annotation gives the JSON
   * key.
   */
  @JsonKey("default")
  public ThumbnailImage default__;

  @JsonKey
  public ThumbnailImage high;

  @JsonKey
  public ThumbnailImage maxres;

  @JsonKey
  public ThumbnailImage medium;

  @JsonKey
  public ThumbnailImage standard;

  @Override
  public JsonMapBase set(String str, Object obj) {
    return (ThumbnailDetails) super.set(str, obj);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Cloning is the same as copy, so both produce the same result.
    return copy();
  }

  @Override
  public ThumbnailDetails copy() {
    // The cast throws ClassCastException if the base copy returns another type.
    return (ThumbnailDetails) super.copy();
  }

  // Routed through the typed setter of the JSON base class.
  @Override
  public DataMap setDynamic(String str, Object obj) {
    return (ThumbnailDetails) super.set(str, obj);
  }
}
