package unnamed;

public class DefaultTaskName extends FetchResult {


    /**
     * Passes an empty string as the URL to FetchResult: no stream found.
     */
    public DefaultTaskName() {
        super("");
    }
}
