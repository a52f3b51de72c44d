/*
 * Only IMMEDIATE does anything in register. The cursor's first row is copied column by column, as
 * strings, into a JSON object. That object is put under the type's name next to the device JSON
 * and handed to ReportTask.
 */
package unnamed;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * Sends a test's newest stored row with the device info to the config's report_url, at once or
 * with the daily report.
 */
public class Frequency {
    public DeviceInfo deviceInfo;

    public static final class Holder {
        public static final Frequency INSTANCE = new Frequency();
    }

    public enum FrequencyDaily {
        IMMEDIATE,
        DAILY
    }

    public void register(MeasurementType type, CursorClient source, DatabaseSession session, FrequencyDaily frequency, ServerConfig config) {
        // DAILY returns here without reading the cursor.
        if (frequency != FrequencyDaily.IMMEDIATE) {
            return;
        }
        try (Cursor cursor = source.getCursor()) {
            if (!cursor.moveToFirst()) {
                return;
            }
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            DeviceInfo info = new DeviceInfo();
            // With no deviceInfo, putting null leaves the device key out.
            info.json.put("device", deviceInfo == null ? null : deviceInfo.json);
            info.json.put(type.name(), row);
            // Any exception from the cursor, the JSON or the send lands in the empty catch, so a
            // failure only means no report goes out.
            new ReportTask(info, config).send();
        } catch (Exception ignored) {
        }
    }
}
