/*
 * Process-wide holder of a set of RegistryCallback objects, created lazily on the first
 * getInstance call.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ListenerRegistry {

    /**
     * A HashSet, so adding an equal callback twice keeps only one.
     */
    public final Set<RegistryCallback> callbacks = new HashSet<>();

    /**
     * Returns an unmodifiable view of the registered callbacks.
     */
    public Set<RegistryCallback> getCallbacks() {
        synchronized (callbacks) {
            // The view reads through to callbacks, so later changes show in it; the lock covers
            // only the creation of the view.
            return Collections.unmodifiableSet(callbacks);
        }
    }

    public static ListenerRegistry getInstance() {
        // Double-checked locking on the volatile instance field.
        ListenerRegistry local = instance;
        if (local == null) {
            synchronized (ListenerRegistry.class) {
                local = instance;
                if (local == null) {
                    // The second null check under the class lock means that racing callers still
                    // get a single registry.
                    instance = local = new ListenerRegistry();
                }
            }
        }

        return local;

    }

    /**
     * volatile so that a thread which sees a non-null value also sees a fully built registry.
     */
    public static volatile ListenerRegistry instance;
}
