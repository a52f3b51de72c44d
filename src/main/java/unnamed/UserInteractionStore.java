/*
 * A lazily created singleton that overwrites one preference with the latest interaction code.
 */
package unnamed;

/**
 * Keeps the last user-interaction code reported, for the next report.
 */
public class UserInteractionStore {
    public static final class InstanceHolder {
        public static final UserInteractionStore INSTANCE = new UserInteractionStore();
    }

    public void save(int code) {
        // apply writes asynchronously, and each save replaces the previous code.
        DeviceInfoSource.Holder.INSTANCE.getPreferences().edit().putInt("user_interaction", code).apply();
    }
}
