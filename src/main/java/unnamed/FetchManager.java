package unnamed;

/**
 * Keeps the URL resolved for a video test and counts failed fetches.
 */
public class FetchManager {
    public int failureCount;
    public FetchResult result;
    public Object valueA;
    public Object valueB;

    public static void handleResult(FetchManager owner, FetchResult result, Object valueA, Object valueB) {
        owner.result = result;
        owner.valueA = valueA;
        owner.valueB = valueB;
    }
}
