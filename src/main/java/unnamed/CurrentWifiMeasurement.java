/*
 * Builds one ReadingRecord from the current WifiInfo on each measure call, taking SSID, BSSID,
 * signal strength, link speed and frequency as reported.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi network connected to now, from its WifiInfo; no result while none is.
 */
public class CurrentWifiMeasurement extends RecordMeasurement {
    public CurrentWifiMeasurement() {
        super(MeasurementType.CURRENT_WIFI);
    }

    @Override
    public ContentValuesProvider measure() {
        WifiManager manager = (WifiManager) AppContext.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        // getNetworkId returns -1 when the device is associated with no configured network, and
        // this treats that the same as having no manager or no info.
        if (info == null || info.getNetworkId() == -1) {
            return null;
        }
        return new ReadingRecord().put(ReadingColumn.WIFI_SSID, info.getSSID()).put(ReadingColumn.WIFI_BSSID, info.getBSSID())
                .put(ReadingColumn.WIFI_RSSI, info.getRssi()).put(ReadingColumn.WIFI_LINK_SPEED, info.getLinkSpeed())
                .put(ReadingColumn.WIFI_FREQUENCY, info.getFrequency());
    }
}
