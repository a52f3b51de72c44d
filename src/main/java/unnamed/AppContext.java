package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The application context of the measurement part and its column SQL helpers.
 */
public class AppContext {
    public static Context context;
    /**
     * Set when data collection is turned off; stored data is then kept.
     */
    public static boolean disabled;

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static List<JobInfo> getPendingJobs(JobScheduler scheduler) {
        return scheduler == null ? new ArrayList<JobInfo>() : scheduler.getAllPendingJobs();
    }

    /**
     * Wall-clock ms, for test timings.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * "NAME TYPE" for each column, comma separated.
     */
    public static String columnDefinitions(SensorType[] columns) {
        StringBuilder sb = new StringBuilder();
        for (SensorType column : columns) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(column.getName()).append(' ').append(sqlType(column.getType()));
        }
        return sb.toString();
    }

    /**
     * The composite_measurements columns besides the client parameters: the record sources' columns.
     */
    public static String extraColumnDefinitions() {
        return columnDefinitions(extraColumns()) + ", CALL_STATE INTEGER";
    }

    public static List<String> upgradeStatements(int newVersion, int oldVersion, String table) {
        return columnUpgradeStatements(newVersion, oldVersion, table, extraColumns());
    }

    /**
     * Adds the columns that came after oldVersion, up to newVersion.
     */
    public static List<String> columnUpgradeStatements(int newVersion, int oldVersion, String table, SensorType[] columns) {
        List<String> statements = new ArrayList<>();
        for (SensorType column : columns) {
            if (column.getVersion() > oldVersion && column.getVersion() <= newVersion) {
                statements.add("alter table " + table + " add column " + column.getName() + " " + sqlType(column.getType()));
            }
        }
        return statements;
    }

    public static List<String> dataUseUpgradeStatements(int newVersion, int oldVersion, String table) {
        return columnUpgradeStatements(newVersion, oldVersion, table, DataUseColumn.values());
    }

    private static SensorType[] extraColumns() {
        List<SensorType> columns = new ArrayList<>(Arrays.asList(NetworkTypeColumn.values()));
        columns.remove(NetworkTypeColumn.SAMPLES);
        for (SensorType[] record : new SensorType[][]{TrafficRecord.TrafficField.values(), ScreenStateSource.ScreenField.values(),
                StandbyBucketProvider.StandbyBucketField.values(), SignalMotionDetector.ConfigKey.values(),
                ProximitySensorFactory.ProximitySensor.values()}) {
            columns.addAll(Arrays.asList(record));
        }
        return columns.toArray(new SensorType[0]);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        return type == Float.class || type == Double.class ? "REAL" : "INTEGER";
    }
}
