/*
 * Wraps a service binder in a Messenger used to send messages to that service.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.Messenger;

public class ServiceInterfaceFactory {
    public static Messenger create(Context context, IBinder binder) {
        return new Messenger(binder);
    }
}
