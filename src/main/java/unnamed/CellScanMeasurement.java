package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import org.json.JSONArray;

import java.util.List;

/**
 * The cells the telephony manager reports, as a JSON array (WCDMA cells with their own fields);
 * no result without cells or the location permission.
 */
public class CellScanMeasurement extends RecordMeasurement {
    public CellScanMeasurement() {
        super(MeasurementType.CELL_SCAN);
    }

    @Override
    public ContentValuesProvider measure() {
        TelephonyManager tm = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cells;
        try {
            cells = tm == null ? null : tm.getAllCellInfo();
        } catch (SecurityException e) {
            return null;
        }
        if (cells == null || cells.isEmpty()) {
            return null;
        }
        final JSONArray json = new JSONArray();
        CellInfoContext context = new CellInfoContext();
        for (CellInfo cell : cells) {
            json.put((cell instanceof CellInfoWcdma ? new WcdmaCellInfo((CellInfoWcdma) cell, context) : new CellInfoBase(cell, context)).json);
        }
        final long time = System.currentTimeMillis();
        return new ContentValuesProvider() {
            @Override
            public MonitorScheduler.Trigger getTrigger() {
                return MonitorScheduler.Trigger.EMPTY;
            }

            @Override
            public ContentValues fillValues(ContentValues values) {
                values.put(CellScanColumn.CS_TIME.name(), time);
                values.put(CellScanColumn.CS_CELL_INFO.name(), json.toString());
                return values;
            }
        };
    }
}
