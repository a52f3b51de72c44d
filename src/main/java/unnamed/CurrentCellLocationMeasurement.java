/*
 * Reads the serving cell from TelephonyManager on each measure call and turns it into a
 * ReadingRecord whose columns depend on the radio type. A null result means there is nothing to
 * record: no telephony service, no permission, no known location, or a location of neither handled
 * class.
 */
package unnamed;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * The serving cell's location: area code, cell id and scrambling code of a GSM, UMTS or LTE cell,
 * or the CDMA base station, system and network ids. No result without the location permission.
 */
public class CurrentCellLocationMeasurement extends RecordMeasurement {
    public CurrentCellLocationMeasurement() {
        super(MeasurementType.CURRENT_CELL_LOC);
    }

    @Override
    public ContentValuesProvider measure() {
        TelephonyManager tm = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation location;
        try {
            // A null manager leaves location null, which matches neither instanceof test below and
            // so ends at the final return null.
            location = tm == null ? null : tm.getCellLocation();
        } catch (SecurityException e) {
            return null;
        }
        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) location;
            // Values the platform doesn't know are stored as it reports them, for example -1 for
            // an unknown LAC or CID, with no filtering here.
            return new ReadingRecord().put(ReadingColumn.CELL_LAC, gsm.getLac()).put(ReadingColumn.CELL_CID, gsm.getCid())
                    .put(ReadingColumn.CELL_PSC, gsm.getPsc());
        }
        if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) location;
            return new ReadingRecord().put(ReadingColumn.CELL_BSID, cdma.getBaseStationId())
                    .put(ReadingColumn.CELL_SID, cdma.getSystemId()).put(ReadingColumn.CELL_NID, cdma.getNetworkId());
        }
        return null;
    }
}
