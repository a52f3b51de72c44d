/*
 * Frame predicate for the ID3 decoder that rejects every frame, whatever the version or frame ID,
 * so no ID3 frames are decoded.
 */
package unnamed;

import com.google.android.exoplayer2.metadata.id3.Id3Decoder;

public final class Id3FrameFilter implements Id3Decoder.FramePredicate {

  public static final Id3FrameFilter INSTANCE = new Id3FrameFilter();

  private Id3FrameFilter() {}

  @Override
  public boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
    Id3Decoder.NO_FRAMES_PREDICATE.evaluate(majorVersion, id0, id1, id2, id3);
    return false;
  }
}
