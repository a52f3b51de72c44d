package unnamed;

/**
 * Keeps the last user-interaction code reported, for the next report.
 */
public class CodeReporterHolder {
    public static final class InstanceHolder {
        public static final CodeReporterHolder INSTANCE = new CodeReporterHolder();
    }

    public void dispatch(int code) {
        DeviceInfoSource.Holder.INSTANCE.getPreferences().edit().putInt("user_interaction", code).apply();
    }
}
