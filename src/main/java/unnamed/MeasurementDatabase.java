/*
 * Owns one process-wide writable SQLite database for measurements and builds hourly and daily
 * rollup tables from the raw composite_measurements rows. getInstance creates the instance lazily,
 * whose constructor makes the helper, and then opens the shared database. Each aggregation copies
 * the target table into a temp table, adds freshly grouped rows for an _id range, empties the
 * target, writes the merged groups back and drops the temp table. The helper creates the six
 * tables on first open and alters or recreates them when the stored schema version differs.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeasurementDatabase implements DatabaseProvider {

    /**
     * Shared handle opened in getInstance; volatile so the unsynchronized null check sees a fully
     * published value.
     */
    public static volatile SQLiteDatabase database;
    /**
     * Replaced on every constructor call; getInstance opens the database through it.
     */
    @Nullable
    public static MeasurementDbHelper dbHelper;
    public static volatile MeasurementDatabase instance;

    /**
     * Only builds the helper from AppContext.context; the database is opened later by getInstance.
     */
    public MeasurementDatabase() {
        dbHelper = new MeasurementDatabase.MeasurementDbHelper(AppContext.context);
    }

    public static MeasurementDatabase getInstance() {
        // The lock is taken only while either value is missing, and both are checked again inside
        // it, so two racing threads do not both build an instance or both open the database.
        if (instance == null || database == null) {
            synchronized (MeasurementDatabase.class) {
                if (instance == null) {
                    instance = new MeasurementDatabase();
                }
                if (database == null) {
                    // SQLiteOpenHelper runs onCreate, onUpgrade or onDowngrade here when the file
                    // is new or at another version.
                    database = dbHelper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Rebuilds aggregateTable so it holds its old rows merged with counts for
     * composite_measurements rows with _id in [fromID, toID]. Each step swallows its own
     * exception, so a failed step does not stop the later ones, except a failed copy of the old
     * rows, which stops before they are deleted. Rows whose CALL_STATE is 1 or more are left out.
     */
    public final void aggregateNetworkType(@NonNull SQLiteDatabase db, int fromID, int toID, String aggregateTable, @NonNull TimeGranularity timeGranularity) {
        String query;
        long timeMultiple;

        switch (timeGranularity) {
            case HOUR:
                timeMultiple = 3600000L; // 1 hour, in ms
                break;
            default:
                timeMultiple = 86400000L; //24 hours, in ms
                break;
        }

        // The temp table name is aggregateTable with a _temp suffix.
        String tempName = MessageBuilder.concat(aggregateTable, "_temp");
        try {
            // Removes a temp table left behind by an earlier run that stopped early; otherwise
            // "create if not exists" would keep its stale rows and merge them a second time.
            query = MessageBuilder.concat("drop table if exists ", tempName, ";");
            db.execSQL(query);
        } catch (Exception ignored) {
        }

        try {
            query = "create table if not exists " + tempName +
                    " as select _id, "
                    + NetworkTypeColumn.TIME + ", "
                    + NetworkTypeColumn.NETWORK_TYPE + ", "
                    + NetworkTypeColumn.NETWORK_TYPE_INT + ", "
                    + NetworkTypeColumn.SS_STATE + ", "
                    + NetworkTypeColumn.SS_ROAMING + ", "
                    + NetworkTypeColumn.SAMPLES +
                    " from " + aggregateTable + ";";
            db.execSQL(query);
        } catch (Exception e) {
            // without the copy, the delete below would lose the stored rows
            return;
        }

        try {
            query = MessageBuilder.startBuilder("insert into ", tempName, " select null,").toString();
            // Floors each TIME to the start of its bucket: with the hourly width, TIME 7250000
            // gives cast(7250000/3600000)=2, times 3600000 = 7200000. Grouping by columns 2 to 6
            // counts rows per bucket and state combination, and the null _id lets SQLite assign a
            // new key.
            query = query + (Math.round(timeMultiple)) + "*(cast(" + NetworkTypeColumn.TIME + "/" + timeMultiple + " as integer)), "
                    + NetworkTypeColumn.NETWORK_TYPE + ", "
                    + NetworkTypeColumn.NETWORK_TYPE_INT + ", "
                    + NetworkTypeColumn.SS_STATE + ", "
                    + NetworkTypeColumn.SS_ROAMING + ", "
                    + "count(*) from " + "composite_measurements"
                    + " where _id>=" + fromID + " and _id<=" + toID + " and "
                    + "(CALL_STATE<1 or CALL_STATE is null)" + " group by 2,3,4,5,6;";

            db.execSQL(query);
        } catch (Exception ignored) {
        }

        try {
            // The target is emptied only after the old rows were copied into the temp table.
            query = MessageBuilder.concat("delete from ", aggregateTable, ";");
            db.execSQL(query);
        } catch (Exception e) {
        }

        try {
            // Stored groups and new counts for the same bucket and state combination collapse into
            // one row whose SAMPLES is their sum, for example 4 stored plus 3 new gives 7.
            query = MessageBuilder.startBuilder("insert into ", aggregateTable,
                    " (_id, TIME,"
                            + "NETWORK_TYPE,"
                            + "NETWORK_TYPE_INT,"
                            + "SS_STATE,"
                            + "SS_ROAMING,"
                            + "SAMPLES) "
                            + " select null,"
                            + NetworkTypeColumn.TIME + ", "
                            + NetworkTypeColumn.NETWORK_TYPE + ", "
                            + NetworkTypeColumn.NETWORK_TYPE_INT + ", "
                            + NetworkTypeColumn.SS_STATE + ", "
                            + NetworkTypeColumn.SS_ROAMING + ", "
                            + "sum("+NetworkTypeColumn.SAMPLES+")"
                            + " from " + tempName
                            + " group by 2,3,4,5,6;").toString();
            db.execSQL(query);
        } catch (Exception e) {
        }

        try {
            // Removes the temp table so the next run starts from the drop-if-exists step with
            // nothing left over.
            query = MessageBuilder.concat("drop table ", tempName, ";");
            db.execSQL(query);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds aggregateTable with the per-bucket minimum and maximum of the cumulative DT_TOT_*
     * byte counters from composite_measurements rows with _id in [fromID, toID], merged with its
     * old rows, and derives TOTAL as the bytes used in each bucket. As in aggregateNetworkType,
     * each step swallows its own exception, and only a failed copy of the old rows returns before
     * the delete.
     */
    public static void aggregateDataUsage(@NonNull SQLiteDatabase db, int fromID, int toID, String aggregateTable, @NonNull TimeGranularity timeGranularity) {
        String query;
        long timeMultiple;

        switch (timeGranularity) {
            case HOUR:
                timeMultiple = 3600000L; // 1 hour, in ms
                break;
            default:
                timeMultiple = 86400000L; //24 hours, in ms
                break;
        }


        String tempName = MessageBuilder.concat(aggregateTable, "_temp");
        try {
            query = MessageBuilder.concat("drop table if exists ", tempName, ";");
            db.execSQL(query);
        } catch (Exception ignored) {
        }

        // Unlike the network type copy, this create has no "if not exists", so it depends on the
        // drop before it having removed any leftover temp table.
        try {
            query = "create table " + tempName
                    + " as select _id, TIME, NETWORK_CONNECTION_TYPE, DIRECTION, MIN, MAX, TOTAL from "
                    + aggregateTable + ";";
            db.execSQL(query);
        } catch (Exception e) {
            // without the copy, the delete below would lose the stored rows
            return;
        }

        // Maps each direction name to the abbreviation used in counter column names, and each
        // connection type code to its suffix; the four combinations select columns such as
        // DT_TOT_TX_BYTES_CELL.
        HashMap<String, String> dataUseDirection = new HashMap<String, String>();
        dataUseDirection.put(DataDirection.UPLOAD.name(), "TX");
        dataUseDirection.put(DataDirection.DOWNLOAD.name(), "RX");

        HashMap<String, String> dataUseNetworkType = new HashMap<String, String>();
        dataUseNetworkType.put("0", "CELL");
        dataUseNetworkType.put("1", "WIFI");

        for (String dir : dataUseDirection.keySet()) {
            for (String net : dataUseNetworkType.keySet()) {
                String networkName = dataUseNetworkType.get(net);
                String dirName = dataUseDirection.get(dir);

                try {
                    query = MessageBuilder.startBuilder("insert into ", tempName, " select null,  ").toString();
                    // For UPLOAD over WIFI this takes the min and max of DT_TOT_TX_BYTES_WIFI per
                    // bucket, stores 1 as NETWORK_CONNECTION_TYPE and "UPLOAD" as DIRECTION, and
                    // leaves TOTAL null for the final insert to compute.
                    query = query +
                            (Math.round(timeMultiple)) + "*(cast(TIME" + "/" + timeMultiple + " as integer)),  " +
                            net + " as NETWORK_CONNECTION_TYPE, " +
                            " \"" + dir + "\" as DIRECTION, " +
                            " min(DT_TOT_" + dirName + "_BYTES_" + networkName + "), " +
                            " max(DT_TOT_" + dirName + "_BYTES_" + networkName + "), " +
                            " null from " + "composite_measurements" + " where _id>=" + fromID + " and _id<=" + toID + " group by 2,3,4;";

                    // A failure for one direction and network pair is ignored, and the loop goes
                    // on with the remaining pairs.
                    db.execSQL(query);
                } catch (Exception ignored) {
                }
            }

        }
        try {
            // The target is emptied only after its old rows were copied into the temp table.
            query = MessageBuilder.concat("delete from ", aggregateTable, ";");
            db.execSQL(query);
        } catch (Exception e) {
        }


        try {
            // Joins each bucket (bbb) to the bucket just before it (aaa). The previous bucket's
            // MAX becomes the baseline, unless there is no previous bucket or its MAX is above the
            // current MAX, which is treated as a counter restart. Example: previous max 1000,
            // current 1200..1500 gives TOTAL 500. With previous max 2000, TOTAL is 1500-1200 =
            // 300. A bucket's stored row and its new counts are merged: lowest MIN, highest MAX.
            query = MessageBuilder.startBuilder("insert into ", aggregateTable,
                    " (_id, TIME, NETWORK_CONNECTION_TYPE, DIRECTION, MIN, MAX, TOTAL) " +
                            "select null, bbb.TIME, bbb.NETWORK_CONNECTION_TYPE, bbb.DIRECTION, " +
                            "case when max(aaa.MAX) is null then min(bbb.MIN) else max(aaa.MAX) end, " +
                            "max(bbb.MAX), " +
                            "max(bbb.MAX) - (case when (max(aaa.MAX) is null or (max(aaa.MAX)>max(bbb.MAX))) then min(bbb.MIN) else max(aaa.MAX) end) " +
                            "from ", tempName, " bbb  left join  ").append(tempName)
                    .append(" aaa on bbb.time = aaa.time+").append(timeMultiple)
                    .append(" and bbb.DIRECTION = aaa.DIRECTION " +
                            " and bbb.NETWORK_CONNECTION_TYPE = aaa.NETWORK_CONNECTION_TYPE " +
                            " group by 2,3,4;")
                    .toString();
            db.execSQL(query);

        } catch (Exception e) {
        }


        try {
            // Removes the temp table so the next run starts from the drop-if-exists step with
            // nothing left over.
            query = MessageBuilder.concat("drop table ", tempName, ";");
            db.execSQL(query);
        } catch (Exception e) {
        }

    }

    /**
     * Only an aggregateTime of exactly 86400000 selects the longer cutoff of 2678400000 ms, which
     * is 31 × 86400000; any other value cuts at one day. It reads the static database, so
     * getInstance must have opened it first.
     */
    public final void deleteOldRecords(String table, long aggregateTime) {
        long time = System.currentTimeMillis();
        // daily records are kept for 31 days, hourly records for one day
        time = aggregateTime == 86400000L ? time - 2678400000L : time - 86400000L;
        SQLiteDatabase db = MeasurementDatabase.database;
        String query = MessageBuilder.startBuilder("delete from ", table, " where ").append(NetworkTypeColumn.TIME).append("< ").append(time).toString();
        try {
            db.execSQL(query);
        } catch (Exception ignored) {
        }
        db = MeasurementDatabase.database;
        // VACUUM rewrites the database file so the space freed by the deleted rows is given back.
        query = "vacuum;";
        try {
            db.execSQL(query);
        } catch (Exception ignored) {
        }
    }

    /**
     * In the aggregate methods only HOUR picks the hourly bucket width; DAY and ALL_TIME both fall
     * to the daily width.
     */
    public enum TimeGranularity {
        HOUR,
        DAY,
        ALL_TIME;

        TimeGranularity() {
        }
    }

    public static class MeasurementDbHelper extends SQLiteOpenHelper {

        public MeasurementDbHelper(Context context) {
            // Version 3048000 is given to SQLiteOpenHelper; opening a file stored at any other
            // version runs onUpgrade or onDowngrade.
            super(context, "measurements", null, 3048000);
        }

        /**
         * Runs the statements in order and stops at the first SQLException, which propagates so
         * that onUpgrade can fall back to recreating the tables.
         */
        public final void executeStatements(@NonNull SQLiteDatabase db, @NonNull List<String> statements) throws SQLException {
            for (String statement : statements) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onCreate(@NonNull SQLiteDatabase db) {
            List<String> listOfQueries = new ArrayList<>();


            // The cell_scan columns combine CellScanColumn and ProximitySensor definitions after
            // the autoincrement key.
            String queryWifiCellScan = "create table cell_scan (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + AppContext.columnDefinitions(CellScanColumn.values()) + ", "
                    + AppContext.columnDefinitions(ProximitySensorFactory.ProximitySensor.values())
                    + " )";
            listOfQueries.add(queryWifiCellScan);

            String queryCombiMeasurements = "create table composite_measurements (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + AppContext.columnDefinitions(ClientParam.values()) + "," +
                    AppContext.extraColumnDefinitions()
                    + " )";
            listOfQueries.add(queryCombiMeasurements);

            String queryNetworkTypeHour = "create table network_type_hour (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + AppContext.columnDefinitions(NetworkTypeColumn.values())
                    + " )";
            listOfQueries.add(queryNetworkTypeHour);

            String queryNetworkTypeDay = "create table network_type_day (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + AppContext.columnDefinitions(NetworkTypeColumn.values())
                    + " )";
            listOfQueries.add(queryNetworkTypeDay);

            String queryDataUseHour = "create table data_use_hour (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + AppContext.columnDefinitions(DataUseColumn.values())
                    + " )";
            listOfQueries.add(queryDataUseHour);

            String queryDataUseDay = "create table data_use_day (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + AppContext.columnDefinitions(DataUseColumn.values())
                    + " )";
            listOfQueries.add(queryDataUseDay);

            // Each create runs on its own, so one failing statement does not stop the other tables
            // from being created.
            for (String query : listOfQueries) {
                try {
                    db.execSQL(query);
                } catch (Exception ignored) {

                }
            }
        }

        @Override
        public void onDowngrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade goes through the same upgrade path, with the versions passed as given.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
            // Statement lists are applied table by table, starting with composite_measurements.
            List<String> statements = AppContext.upgradeStatements(newVersion, oldVersion, "composite_measurements");
            statements.addAll(
                    AppContext.columnUpgradeStatements(
                            newVersion, oldVersion, "composite_measurements", ClientParam.values()));
            try {
                executeStatements(db, statements);
                statements = AppContext.columnUpgradeStatements(newVersion, oldVersion, "cell_scan", ProximitySensorFactory.ProximitySensor.values());
                statements.addAll(AppContext.columnUpgradeStatements(newVersion, oldVersion, "cell_scan", CellScanColumn.values()));
                executeStatements(db, statements);
                statements = AppContext.columnUpgradeStatements(newVersion, oldVersion, "network_type_hour", NetworkTypeColumn.values());
                executeStatements(db, statements);
                statements = AppContext.columnUpgradeStatements(newVersion, oldVersion, "network_type_day", NetworkTypeColumn.values());
                executeStatements(db, statements);
                statements = AppContext.dataUseUpgradeStatements(newVersion, oldVersion, "data_use_hour");
                executeStatements(db, statements);
                statements = AppContext.dataUseUpgradeStatements(newVersion, oldVersion, "data_use_day");
                executeStatements(db, statements);
            } catch (SQLException ignored) {
                // Any SQLException in the upgrade drops all seven tables, wifi_scan included, and
                // recreates the schema empty, so stored measurements are lost.
                String[] tables = {
                        "wifi_scan",
                        "cell_scan",
                        "composite_measurements",
                        "network_type_hour",
                        "network_type_day",
                        "data_use_hour",
                        "data_use_day"
                };
                for (String table : tables) {
                    String query = MessageBuilder.concat("drop table if exists ", table);
                    try {
                        db.execSQL(query);
                    } catch (Exception ignored1) {
                    }
                }
                onCreate(db);
                return;
            }
            try {
                // After a successful upgrade wifi_scan is dropped; onCreate never creates it.
                db.execSQL("drop table if exists wifi_scan");
            } catch (Exception ignored) {
            }
        }
    }
}
