/*
 * Adds the identity and signal fields of a WCDMA cell to the JSON object kept by CellInfoBase,
 * under keys such as mcc, mnc, cid, dbm and uarfcn. MCC and MNC come from the string getters when
 * hasStringIdentifiers() is true and from the integer getters otherwise.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(18)
public class WcdmaCellInfo extends CellInfoBase {
    @SuppressLint("NewApi")
    public WcdmaCellInfo(@NonNull CellInfoWcdma cellInfoWcdma, CellInfoContext cellInfoContext) {
        super(cellInfoWcdma, cellInfoContext);
        // A JSONException from any put stops the filling and leaves the keys added so far.
        try {
            CellIdentityWcdma identity = cellInfoWcdma.getCellIdentity();
            CellSignalStrengthWcdma strengthWcdma = cellInfoWcdma.getCellSignalStrength();
            json.put("type", "wcdma");
            Object mcc;
            if (hasStringIdentifiers()) {
                mcc = identity.getMccString();
            } else {
                mcc = identity.getMcc();
            }
            // A null string identifier is stored as JSONObject.NULL, so the key is still present.
            json.put("mcc", mcc == null ? JSONObject.NULL : mcc);
            Object mnc;
            if (hasStringIdentifiers()) {
                mnc = identity.getMncString();
            } else {
                mnc = identity.getMnc();
            }
            json.put("mnc", mnc == null ? JSONObject.NULL : mnc);
            json.put("cid", identity.getCid());
            json.put("asu", strengthWcdma.getAsuLevel());
            json.put("dbm", strengthWcdma.getDbm());
            json.put("level", strengthWcdma.getLevel());
            // uarfcn is read only when hasUarfcn() is true; otherwise JSONObject.NULL keeps the
            // key present.
            json.put("uarfcn", hasUarfcn() ? Integer.valueOf(identity.getUarfcn()) : JSONObject.NULL);
        } catch (JSONException ignored) {
        }
    }
}
