/*
 * Static holder, null until set, shared by code that messages the service.
 */
package unnamed;

import android.os.Messenger;

/**
 * The bound measurement service, to send it messages.
 */
public class BoundServiceHolder {
    public static Messenger serviceInterface;
}
