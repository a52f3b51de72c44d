/*
 * Maps a UdpTestResult onto the udp table's column names for one stored row. It adds no TIME or
 * TYPE values and asks for no scheduling trigger.
 */
package unnamed;

import android.content.ContentValues;

/**
 * A UDP test's result as the columns of the udp table.
 */
public class UdpResultProvider implements ContentValuesProvider {
    public UdpTestResult result;

    @Override
    public MonitorScheduler.Trigger getTrigger() {
        return MonitorScheduler.Trigger.EMPTY;
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        // With no result, the values are returned unchanged.
        if (result == null) {
            return values;
        }
        values.put("UDP_HOST", result.host);
        values.put("UDP_SERVER_ADDRESS", result.serverAddress);
        values.put("UDP_PACKET_COUNT", result.packetCount);
        values.put("UDP_BURST_SIZE", result.burstSize);
        values.put("UDP_PACKET_SIZE", result.packetSize);
        values.put("UDP_SEND_INTERVAL", result.sendInterval);
        values.put("UDP_DURATION", result.duration);
        values.put("UDP_TIMESTAMPS", result.timestamps);
        values.put("UDP_DETAILED_TIMESTAMPS", result.detailedTimestamps);
        // The lost count is derived from the detailed timestamps at write time rather than stored
        // in the result.
        values.put("UDP_LOST", result.getLostCount());
        // The boolean goes into the INTEGER column as 1 or 0.
        values.put("UDP_CONNECTION_CHANGED", result.connectionChanged);
        values.put("UDP_LOG", result.log);
        return values;
    }
}
