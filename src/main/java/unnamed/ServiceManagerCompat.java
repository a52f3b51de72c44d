/*
 * The static block loads the class once. getService looks up and invokes its static getService
 * method on each call, logging and returning null on any reflective or runtime failure.
 */
package unnamed;

import android.os.IBinder;
import android.util.Log;

/** Reaches the hidden android.os.ServiceManager by reflection. */
public final class ServiceManagerCompat {
    public static final Class<?> serviceManagerClass;

    static {
        Class<?> found = null;
        try {
            found = Class.forName("android.os.ServiceManager");
        } catch (ClassNotFoundException e) {
            Log.e("ServiceManagerCompat", "No service manager", e);
        }
        // Null when the class is missing. getService then hits a NullPointerException, which its
        // RuntimeException catch turns into null.
        serviceManagerClass = found;
    }

    /** The binder registered under the name, or null when there is none. */
    public static IBinder getService(String name) {
        try {
            return (IBinder) serviceManagerClass.getMethod("getService", String.class).invoke(null, name);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e("ServiceManagerCompat", "getService " + name, e);
            return null;
        }
    }
}
