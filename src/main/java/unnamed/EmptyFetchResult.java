package unnamed;

public class EmptyFetchResult extends FetchResult {


    /**
     * Passes an empty string as the URL to FetchResult: no stream found.
     */
    public EmptyFetchResult() {
        super("");
    }
}
