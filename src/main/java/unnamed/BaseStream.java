/*
 * Keeps a stream's response and error listeners. notifyError is the only end path, and its ended
 * flag lets the first error alone through.
 */
package unnamed;

/**
 * Keeps a stream's listeners. The error listener hears the stream's end once.
 */
public abstract class BaseStream {
    public ResponseListener responseListener;
    public ErrorListener errorListener;
    public boolean ended;

    public void setResponseListener(ResponseListener listener) {
        responseListener = listener;
    }

    public ResponseListener getResponseListener() {
        return responseListener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void notifyError(Exception e) {
        if (ended) return;
        // ended is set even when no listener is registered, so a listener added later never hears
        // this end.
        ended = true;
        if (errorListener != null) errorListener.onError(e);
    }
}
