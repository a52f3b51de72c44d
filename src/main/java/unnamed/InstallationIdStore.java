/*
 * Returns the same stored id on every call. The first call creates it and saves it under
 * installation_id in DeviceInfoSource's preferences.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id made on first use: its creation time in ms (13 digits), then a random part.
 */
public class InstallationIdStore {
    public static final InstallationIdStore INSTANCE = new InstallationIdStore();

    public static InstallationIdStore getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so two first calls on this instance can't both create an id. apply updates the
     * in-memory preferences at once.
     */
    public synchronized String getInstallationId() {
        SharedPreferences preferences = DeviceInfoSource.Holder.INSTANCE.getPreferences();
        String id = preferences.getString("installation_id", null);
        if (id == null) {
            id = System.currentTimeMillis() + "-" + UUID.randomUUID();
            preferences.edit().putString("installation_id", id).apply();
        }
        return id;
    }
}
