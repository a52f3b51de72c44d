package unnamed;

import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.List;

public final class TrackSelectionUtil {
    @Deprecated
    public static void updateSelectedTrack(TrackSelection selection, long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
        // The four-argument form always throws; callers must use the six-argument overload.
        throw new UnsupportedOperationException();
    }

    /**
     * Forwards the three long values with the list and the chunk iterators (the player's selections
     * take all five).
     */
    public static void updateSelectedTrack(ExoTrackSelection selection, long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List list, MediaChunkIterator[] iter) {
        selection.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs, list, iter);
    }
}
