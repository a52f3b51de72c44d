/*
 * Platform callbacks store the latest strength here and on SignalStrengthModule.sharedListener.
 * fillValues then writes the level and GSM columns, the tag when set, and each attached record's
 * columns.
 */
package unnamed;

import android.content.ContentValues;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last signal strength its phone reported, and gives it to the shared listener too; a
 * test may tag it and attach records to it.
 */
public class SignalStrengthListener extends PhoneStateListener implements ContentValuesProvider {
    public volatile SignalStrength signalStrength;
    public String tag;
    /**
     * The map is concurrent, so records can be attached while another thread fills values. It
     * holds one record per class, and a new one replaces the old.
     */
    public final Map<Class<?>, ContentValuesProvider> attachments = new ConcurrentHashMap<>();

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        this.signalStrength = signalStrength;
        SignalStrengthModule.sharedListener.signalStrength = signalStrength;
    }

    @Override
    public MonitorScheduler.Trigger getTrigger() {
        return MonitorScheduler.Trigger.EMPTY;
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        // Read once, so both columns come from the same update.
        SignalStrength strength = signalStrength;
        Utils.putValue(values, "SS_LEVEL", strength == null ? null : strength.getLevel());
        Utils.putValue(values, "SS_GSM_SIGNAL_STRENGTH", strength == null ? null : strength.getGsmSignalStrength());
        if (tag != null) {
            values.put("TAG", tag);
        }
        // Written after the signal columns, so an attachment that uses the same key overwrites
        // them.
        for (ContentValuesProvider attachment : attachments.values()) {
            attachment.fillValues(values);
        }
        return values;
    }
}
