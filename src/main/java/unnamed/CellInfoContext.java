/*
 * Carries a platform level: the device's own by default, or any level passed in.
 */
package unnamed;

import android.os.Build;

/**
 * The platform level a cell's fields are read at.
 */
public class CellInfoContext {
    public final int sdkVersion;

    public CellInfoContext() {
        this(Build.VERSION.SDK_INT);
    }

    public CellInfoContext(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
