package unnamed;

/**
 * Limits of the free edition. ScreenStreamService starts its remaining time from
 * freeStreamDuration; rewarded videos add to it through extendTime.
 */
public class StreamLimits {

    // Milliseconds of streaming allowed before the auto stop (30 minutes).
    public static long freeStreamDuration = 30 * 60 * 1000L;
}
