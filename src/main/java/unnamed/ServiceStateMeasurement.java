/*
 * Reads the telephony service state and stores its state code and roaming flag as two columns.
 */
package unnamed;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

/**
 * The phone's service state and whether it is roaming. No result without the phone state
 * permission.
 */
public class ServiceStateMeasurement extends RecordMeasurement {
    public ServiceStateMeasurement() {
        super(MeasurementType.SERVICE_STATE);
    }

    @Override
    public ContentValuesProvider measure() {
        TelephonyManager tm = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        ServiceState state;
        try {
            state = tm == null ? null : tm.getServiceState();
        } catch (SecurityException e) {
            return null;
        }
        // A null state gives no record. Otherwise the state int is stored as given; for example,
        // STATE_IN_SERVICE is 0.
        return state == null ? null : new ReadingRecord().put(NetworkTypeColumn.SS_STATE, state.getState())
                .put(NetworkTypeColumn.SS_ROAMING, state.getRoaming());
    }
}
