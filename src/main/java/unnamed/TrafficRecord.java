/*
 * Holds data traffic counters for Wi-Fi and cellular networks, both the current totals and the
 * previous sample's values, and writes one ContentValues entry per TrafficField. For each field,
 * fillValues asks getFieldValue for the value. Totals are returned as stored, and deltas come from
 * difference as the current value minus the previous one, giving null whenever either side is
 * null. The version policy is picked once per instance from the running SDK level, and getTrigger
 * always returns EMPTY.
 */
package unnamed;

import android.content.ContentValues;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Data traffic totals and deltas per network type.
 */
public class TrafficRecord implements ContentValuesProvider {

    /**
     * Current Wi-Fi byte totals; each has a matching prev field, and the byte delta is the total
     * minus that prev value.
     */
    @Nullable public Long txBytesWifiTotal;
    @Nullable public Long rxBytesWifiTotal;

    @Nullable public Long txBytesCellTotal;
    /**
     * Cellular byte totals, paired with prevTxBytesCell and prevRxBytesCell for the cellular byte
     * deltas.
     */
    @Nullable public Long rxBytesCellTotal;

    /**
     * Values from the previous sample; a delta stays null until both this value and the matching
     * total are set.
     */
    @Nullable public Long prevTxBytesWifi;
    @Nullable public Long prevRxBytesWifi;

    @Nullable public Long prevTxBytesCell;
    @Nullable public Long prevRxBytesCell;

    /**
     * DT_DELTA_INTERVAL is timestamp minus prevTimestamp, in whatever unit the caller stores them.
     */
    public Long prevTimestamp;
    public Long timestamp;

    @Nullable public Long prevTxDropsWifi;
    @Nullable public Long prevTxPacketsWifi;

    @Nullable public Long prevTxDropsCell;
    @Nullable public Long prevTxPacketsCell;

    @Nullable public Long prevRxDropsWifi;
    @Nullable public Long prevRxPacketsWifi;

    @Nullable public Long prevRxDropsCell;
    @Nullable public Long prevRxPacketsCell;

    @Nullable public Long txDeltaWifi;
    @Nullable public Long rxDeltaWifi;

    /**
     * Each of these totals, including the rx ones below, feeds a DT_TOT field directly and, with
     * its prev counterpart, a DT_DELTA field.
     */
    @Nullable public Long txDropsCellTotal;
    @Nullable public Long txPacketsCellTotal;

    @Nullable public Long rxDropsWifiTotal;
    @Nullable public Long rxPacketsWifiTotal;

    @Nullable public Long rxDropsCellTotal;
    @Nullable public Long rxPacketsCellTotal;

    @NonNull
    public final VersionPolicy versionPolicy;

    {
        // Chosen once at construction from the running SDK: API level N and later get
        // ModernVersionPolicy, and earlier levels get LegacyVersionPolicy.
        versionPolicy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? new ModernVersionPolicy()
                : new LegacyVersionPolicy();
    }

    @NonNull
    @Override
    public ContentValues fillValues(@NonNull final ContentValues contentValues) {
        // Iterates in enum declaration order; each field's key is its constant name and its value
        // comes from getFieldValue, which may be null.
        for (final TrafficField trafficField : TrafficField.values()) {
            Utils.putValue(contentValues, trafficField.getName(), getFieldValue(trafficField));
        }
        return contentValues;
    }

    @NonNull
    @Override
    public MonitorScheduler.Trigger getTrigger() {
        // Returns EMPTY whatever values are stored.
        return MonitorScheduler.Trigger.EMPTY;
    }

    /**
     * NetworkKind, Direction and Measure name the two networks, two directions and three counter
     * kinds that the field names combine.
     */
    public enum NetworkKind {
        CELL,
        WIFI
    }

    public enum Direction {
        TX,
        RX
    }

    public enum Measure {
        BYTES,
        PACKETS,
        DROPPED
    }

    /**
     * Maps a field to a stored total or a computed delta; returnValue starts as null, so a field
     * matched by no case yields null.
     */
    private Long getFieldValue(final TrafficField field) {
        Long returnValue = null;

        // The switch covers all 25 TrafficField constants, so each key gets a total, a delta, or
        // null from a missing input.
        switch (field) {
            case DT_DELTA_RX_BYTES_CELL:
                // Example: rxBytesCellTotal 1500 and prevRxBytesCell 1000 give 500; a null
                // prevRxBytesCell gives null.
                returnValue = difference(rxBytesCellTotal, prevRxBytesCell);
                break;
            case DT_DELTA_TX_BYTES_CELL:
                returnValue = difference(txBytesCellTotal, prevTxBytesCell);
                break;
            case DT_DELTA_RX_BYTES_WIFI:
                returnValue = difference(rxBytesWifiTotal, prevRxBytesWifi);
                break;
            case DT_DELTA_TX_BYTES_WIFI:
                returnValue = difference(txBytesWifiTotal, prevTxBytesWifi);
                break;
            case DT_TOT_RX_BYTES_CELL:
                returnValue = rxBytesCellTotal;
                break;
            case DT_TOT_TX_BYTES_CELL:
                returnValue = txBytesCellTotal;
                break;
            case DT_TOT_RX_BYTES_WIFI:
                returnValue = rxBytesWifiTotal;
                break;
            case DT_TOT_TX_BYTES_WIFI:
                returnValue = txBytesWifiTotal;
                break;
            case DT_DELTA_INTERVAL:
                // Example: a timestamp of 60000 and a prevTimestamp of 30000 give 30000.
                returnValue = difference(timestamp, prevTimestamp);
                break;
            case DT_DELTA_RX_PACKETS_CELL:
                returnValue = difference(rxPacketsCellTotal, prevRxPacketsCell);
                break;
            case DT_DELTA_RX_PACKETS_WIFI:
                returnValue = difference(rxPacketsWifiTotal, prevRxPacketsWifi);
                break;
            case DT_DELTA_RX_DROPS_CELL:
                returnValue = difference(rxDropsCellTotal, prevRxDropsCell);
                break;
            case DT_DELTA_RX_DROPS_WIFI:
                returnValue = difference(rxDropsWifiTotal, prevRxDropsWifi);
                break;
            case DT_DELTA_TX_PACKETS_CELL:
                returnValue = difference(txPacketsCellTotal, prevTxPacketsCell);
                break;
            case DT_DELTA_TX_PACKETS_WIFI:
                returnValue = difference(rxDeltaWifi, prevTxPacketsWifi);
                break;
            case DT_DELTA_TX_DROPS_CELL:
                returnValue = difference(txDropsCellTotal, prevTxDropsCell);
                break;
            case DT_DELTA_TX_DROPS_WIFI:
                returnValue = difference(txDeltaWifi, prevTxDropsWifi);
                break;
            case DT_TOT_RX_PACKETS_CELL:
                returnValue = rxPacketsCellTotal;
                break;
            case DT_TOT_RX_PACKETS_WIFI:
                returnValue = rxPacketsWifiTotal;
                break;
            case DT_TOT_RX_DROPS_CELL:
                returnValue = rxDropsCellTotal;
                break;
            case DT_TOT_RX_DROPS_WIFI:
                returnValue = rxDropsWifiTotal;
                break;
            case DT_TOT_TX_PACKETS_CELL:
                returnValue = txPacketsCellTotal;
                break;
            case DT_TOT_TX_PACKETS_WIFI:
                returnValue = rxDeltaWifi;
                break;
            case DT_TOT_TX_DROPS_CELL:
                returnValue = txDropsCellTotal;
                break;
            case DT_TOT_TX_DROPS_WIFI:
                returnValue = txDeltaWifi;
        }

        return returnValue;
    }

    /**
     * Returns {@code first - second}, or null when either value is missing.
     */
    @Nullable
    public final Long difference(@Nullable final Long first, @Nullable final Long second) {
        // Both values must be present; for example, (10, 4) gives 6 and (10, null) gives null. A
        // smaller first value gives a negative result, which is returned as it is.
        if (first != null && second != null) {
            return first - second;
        } else {
            return null;
        }
    }

    /**
     * Each constant's name is its ContentValues key; all constants share version 3010000, and
     * getType reports the class given in the declaration.
     */
    public enum TrafficField implements SensorType {
        DT_DELTA_TX_BYTES_WIFI (3010000, Long.class),
        DT_DELTA_RX_BYTES_WIFI (3010000, Long.class),
        DT_DELTA_TX_BYTES_CELL (3010000, Long.class),
        DT_DELTA_RX_BYTES_CELL (3010000, Long.class),
        DT_TOT_TX_BYTES_WIFI (3010000, Long.class),
        DT_TOT_RX_BYTES_WIFI (3010000, Long.class),
        DT_TOT_TX_BYTES_CELL (3010000, Long.class),
        DT_TOT_RX_BYTES_CELL (3010000, Long.class),
        DT_DELTA_INTERVAL (3010000, Integer.class),
        DT_DELTA_TX_DROPS_WIFI (3010000, Long.class),
        DT_DELTA_TX_PACKETS_WIFI (3010000, Long.class),
        DT_DELTA_TX_DROPS_CELL (3010000, Long.class),
        DT_DELTA_TX_PACKETS_CELL (3010000, Long.class),
        DT_DELTA_RX_DROPS_WIFI (3010000, Long.class),
        DT_DELTA_RX_PACKETS_WIFI (3010000, Long.class),
        DT_DELTA_RX_DROPS_CELL (3010000, Long.class),
        DT_DELTA_RX_PACKETS_CELL (3010000, Long.class),
        DT_TOT_TX_DROPS_WIFI (3010000, Long.class),
        DT_TOT_TX_PACKETS_WIFI (3010000, Long.class),
        DT_TOT_TX_DROPS_CELL (3010000, Long.class),
        DT_TOT_TX_PACKETS_CELL (3010000, Long.class),
        DT_TOT_RX_DROPS_WIFI (3010000, Long.class),
        DT_TOT_RX_PACKETS_WIFI (3010000, Long.class),
        DT_TOT_RX_DROPS_CELL (3010000, Long.class),
        DT_TOT_RX_PACKETS_CELL (3010000, Long.class);

        public final int version;
        public final Class<?> type;

        private TrafficField(final int version, final Class<?> type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public int getVersion() {
            return version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class<?> getType() {
            return type;
        }
    }
}
