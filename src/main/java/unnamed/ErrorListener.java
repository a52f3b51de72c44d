package unnamed;

/**
 * Told when a socket, a write or a stream completes: null for a normal end, else the failure.
 */
public interface ErrorListener {
    void onError(Exception ex);

    /**
     * Ignores the outcome.
     */
    class Default implements ErrorListener {
        @Override
        public void onError(Exception ex) {
        }
    }
}
