/*
 * Exposes readiness, the current session as a protobuf message, and a ConfigHandle.
 */
package unnamed;

import com.google.protobuf.MessageLite;

public interface StreamController {
    boolean isReady();

    MessageLite getSession();

    ConfigHandle getConfig();
}
