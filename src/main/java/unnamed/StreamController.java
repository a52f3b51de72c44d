package unnamed;

/**
 * Read-only view of a stream: readiness flag, session and configuration.
 */
public interface StreamController {
    boolean isReady();

    DefaultInstance getSession();

    ConfigHandle getConfig();
}
