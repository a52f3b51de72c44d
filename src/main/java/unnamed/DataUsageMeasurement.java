/*
 * Samples the since-boot TrafficStats counters on each measure call and returns them as a
 * TrafficRecord, copying the previous sample's totals into its prev* fields. The field previous is
 * the only state kept between calls, so each call pairs its new totals with whatever the last call
 * stored.
 */
package unnamed;

import android.net.TrafficStats;

/**
 * Traffic totals per network since boot (Wi-Fi = all less mobile), with deltas from the previous
 * reading.
 */
public class DataUsageMeasurement extends RecordMeasurement {
    public TrafficRecord previous;

    public DataUsageMeasurement() {
        super(MeasurementType.DATA_USAGE);
    }

    @Override
    public ContentValuesProvider measure() {
        TrafficRecord record = new TrafficRecord();
        record.timestamp = System.currentTimeMillis();
        record.rxBytesCellTotal = TrafficStats.getMobileRxBytes();
        record.txBytesCellTotal = TrafficStats.getMobileTxBytes();
        // Wi-Fi gets whatever the total counter holds beyond the mobile one: 5000 received bytes
        // in total with 2000 on mobile gives 3000 here.
        record.rxBytesWifiTotal = TrafficStats.getTotalRxBytes() - record.rxBytesCellTotal;
        record.txBytesWifiTotal = TrafficStats.getTotalTxBytes() - record.txBytesCellTotal;
        record.rxPacketsCellTotal = TrafficStats.getMobileRxPackets();
        record.txPacketsCellTotal = TrafficStats.getMobileTxPackets();
        record.rxPacketsWifiTotal = TrafficStats.getTotalRxPackets() - record.rxPacketsCellTotal;
        // TrafficRecord reads the Wi-Fi TX packet total from rxDeltaWifi.
        record.rxDeltaWifi = TrafficStats.getTotalTxPackets() - record.txPacketsCellTotal;
        // On the first call previous is null and the prev* fields are left unset.
        if (previous != null) {
            record.prevTimestamp = previous.timestamp;
            record.prevRxBytesCell = previous.rxBytesCellTotal;
            record.prevTxBytesCell = previous.txBytesCellTotal;
            record.prevRxBytesWifi = previous.rxBytesWifiTotal;
            record.prevTxBytesWifi = previous.txBytesWifiTotal;
            record.prevRxPacketsCell = previous.rxPacketsCellTotal;
            record.prevTxPacketsCell = previous.txPacketsCellTotal;
            record.prevRxPacketsWifi = previous.rxPacketsWifiTotal;
            record.prevTxPacketsWifi = previous.rxDeltaWifi;
        }
        // The record just returned becomes the baseline for the next call.
        previous = record;
        return record;
    }
}
