/*
 * Takes one cell scan and turns it into a record holding the current time and the JSON array as a
 * string.
 */
package unnamed;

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
            // A missing telephony service, a null list or a SecurityException all end the scan
            // with a null result rather than an empty record.
            cells = tm == null ? null : tm.getAllCellInfo();
        } catch (SecurityException e) {
            return null;
        }
        if (cells == null || cells.isEmpty()) {
            return null;
        }
        JSONArray json = new JSONArray();
        CellInfoContext context = new CellInfoContext();
        for (CellInfo cell : cells) {
            // Every cell shares one CellInfoContext, so all cells are read at the same platform
            // level; non-WCDMA cells keep only the common fields.
            json.put((cell instanceof CellInfoWcdma ? new WcdmaCellInfo((CellInfoWcdma) cell, context) : new CellInfoBase(cell, context)).json);
        }
        return new ReadingRecord().put(CellScanColumn.CS_TIME, System.currentTimeMillis())
                .put(CellScanColumn.CS_CELL_INFO, json.toString());
    }
}
