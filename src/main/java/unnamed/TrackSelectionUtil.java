package unnamed;

import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.List;

public final class TrackSelectionUtil {
    @Deprecated
    public static void $default$updateSelectedTrack(TrackSelection _this, long ext1, long ext2, long ext3) {
        // The four-argument form always throws; callers must use the six-argument overload.
        throw new UnsupportedOperationException();
    }

    /**
     * Forwards the three long values with the list and the chunk iterators (the player's selections
     * take all five).
     */
    public static void $default$updateSelectedTrack(ExoTrackSelection _this, long ext1, long ext2, long ext3, List list, MediaChunkIterator[] iter) {
        _this.updateSelectedTrack(ext1, ext2, ext3, list, iter);
    }
}
