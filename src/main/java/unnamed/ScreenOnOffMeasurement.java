/*
 * Reads whether the screen is interactive and whether the keyguard is locked. It stores both in
 * the shared ScreenStateSource and returns that object as the result.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class ScreenOnOffMeasurement extends RecordMeasurement {
    public ScreenOnOffMeasurement() {
        super(MeasurementType.SCREEN_ON_OFF);
    }

    @Override
    public ContentValuesProvider measure() {
        PowerManager power = (PowerManager) AppContext.context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) AppContext.context.getSystemService(Context.KEYGUARD_SERVICE);
        ScreenStateSource source = ScreenStateSource.getInstance();
        // A missing system service counts as screen off or unlocked rather than failing.
        source.setScreenOn(power != null && power.isInteractive());
        source.screenLocked = keyguard != null && keyguard.isKeyguardLocked();
        return source;
    }
}
