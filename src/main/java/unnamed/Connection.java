/*
 * Callers attach listeners and may pause, resume or close the connection; getKey and getServer
 * identify it and its loop.
 */
package unnamed;

/**
 * A source of bytes on an event loop: its data goes to the response listener, its end or failure to
 * the error listener.
 */
public interface Connection {
    void setResponseListener(ResponseListener listener);

    ResponseListener getResponseListener();

    void setErrorListener(ErrorListener listener);

    String getKey();

    void close();

    EventLoop getServer();

    boolean isPaused();

    void pause();

    void resume();
}
