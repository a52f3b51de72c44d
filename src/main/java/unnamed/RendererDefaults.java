/*
 * Holds a no-op operating-rate setter: the renderer keeps its current rate and no exception is
 * thrown.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;

public final class RendererDefaults {
  public static void setOperatingRate(Renderer renderer, float operatingRate)
      throws ExoPlaybackException {
    // Do nothing.
  }

}
