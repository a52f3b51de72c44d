/*
 * Builds a JSON object for each cell and uses the context's platform level to answer which extra
 * fields a subclass may read.
 */
package unnamed;

import android.telephony.CellInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cell as JSON: the common fields here, the technology's own in the subclass.
 */
public class CellInfoBase {
    public final JSONObject json = new JSONObject();
    public final CellInfoContext cellInfoContext;

    public CellInfoBase(CellInfo cellInfo, CellInfoContext cellInfoContext) {
        this.cellInfoContext = cellInfoContext;
        // A JSONException here is swallowed, so the object may lack either common field instead of
        // failing the scan.
        try {
            json.put("registered", cellInfo.isRegistered());
            json.put("timestamp", cellInfo.getTimeStamp());
        } catch (JSONException ignored) {
        }
    }

    /**
     * MCC and MNC as strings from API 28.
     */
    public boolean hasStringIdentifiers() {
        return cellInfoContext.sdkVersion >= 28;
    }

    public boolean hasUarfcn() {
        return cellInfoContext.sdkVersion >= 24;
    }
}
