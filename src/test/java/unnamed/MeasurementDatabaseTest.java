/*
 * Checks the measurement database end to end on Robolectric: an old-schema file is upgraded in
 * place, the network-type and data-use roll-ups are run over raw composite rows, old roll-up rows
 * are pruned, and a failed write leaves stored rows intact. The steps share one upgraded database
 * handle, so each later assertion counts rows left by the earlier steps. A separate in-memory
 * database then checks table creation and data-use merging.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeasurementDatabaseTest {

    /**
     * Returns the first column of the first row, so the query must yield at least one row; the
     * result of moveToFirst is ignored, and an empty result would make getLong fail rather than
     * return 0. The try block closes the cursor even when an assertion later throws.
     */
    private static long count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void upgradesKeepsRowsAggregatesAndDeletesOld() {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext.context is a static read by the code under test, so it must point at the
        // Robolectric application before getInstance runs.
        AppContext.context = app;
        // Clearing both statics forces getInstance to open the file again and run the upgrade; a
        // handle cached by an earlier test would skip it.
        MeasurementDatabase.instance = null;
        MeasurementDatabase.database = null;
        // a database of an older version, before the cell-scan and the record state columns
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("measurements"), null);
        old.execSQL("create table cell_scan (_id INTEGER PRIMARY KEY AUTOINCREMENT, PROXIMITY REAL, PROXIMITY_ACC REAL)");
        old.execSQL("insert into cell_scan (PROXIMITY) values (3.5)");
        old.execSQL("create table composite_measurements (_id INTEGER PRIMARY KEY AUTOINCREMENT," + AppContext.columnDefinitions(ClientParam.values())
                + "," + AppContext.columnDefinitions(NetworkTypeColumn.values()) + ", CALL_STATE INTEGER)");
        for (String t : new String[]{"network_type_hour", "network_type_day"}) {
            old.execSQL("create table " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + AppContext.columnDefinitions(NetworkTypeColumn.values()) + ")");
        }
        for (String t : new String[]{"data_use_hour", "data_use_day"}) {
            old.execSQL("create table " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + AppContext.columnDefinitions(DataUseColumn.values()) + ")");
        }
        // Stamping the old version number is what makes the helper treat the file as needing an
        // upgrade when it is reopened.
        old.setVersion(3040000);
        old.close();

        // Opening through the singleton runs the upgrade on the file written above, and the
        // assertions that follow check its result.
        MeasurementDatabase mdb = MeasurementDatabase.getInstance();
        SQLiteDatabase db = mdb.getDatabase();
        assertEquals(3048000, db.getVersion());
        // Selecting CS_CELL_INFO fails unless the upgrade added that column, and the 3.5 row shows
        // the existing cell_scan data survived.
        try (Cursor c = db.rawQuery("select PROXIMITY, CS_CELL_INFO from cell_scan", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3.5, c.getDouble(0), 0.001);
        }
        // The table has no rows here, so the sum is 0 either way; the query only proves that both
        // new columns exist.
        assertEquals(0, count(db, "select count(BATTERY_LEVEL) + count(SS_LEVEL) from composite_measurements"));

        // hourly roll-up: three raw rows in two hours, one during a call (left out)
        long hour = 3600000L;
        // Truncates to the start of the current hour, e.g. 7,250,000 ms becomes 7,200,000, so the
        // +10/+20/+30 rows share one hour bucket and now - hour falls in the previous one.
        long now = System.currentTimeMillis() / hour * hour;
        db.execSQL("insert into composite_measurements (TIME, NETWORK_TYPE, NETWORK_TYPE_INT, SS_STATE, SS_ROAMING) values (?, 'LTE', 13, 0, 0)", new Object[]{now + 10});
        db.execSQL("insert into composite_measurements (TIME, NETWORK_TYPE, NETWORK_TYPE_INT, SS_STATE, SS_ROAMING) values (?, 'LTE', 13, 0, 0)", new Object[]{now + 20});
        db.execSQL("insert into composite_measurements (TIME, NETWORK_TYPE, NETWORK_TYPE_INT, SS_STATE, SS_ROAMING, CALL_STATE) values (?, 'LTE', 13, 0, 0, 1)", new Object[]{now + 30});
        db.execSQL("insert into composite_measurements (TIME, NETWORK_TYPE, NETWORK_TYPE_INT, SS_STATE, SS_ROAMING) values (?, 'UMTS', 3, 0, 0)", new Object[]{now - hour});
        // The 1 and 4 match the ids the four inserts get in an empty AUTOINCREMENT table. The two
        // LTE rows without a call give SAMPLES 2, the call row is left out, and the UMTS row forms
        // a second bucket, hence two rows.
        mdb.aggregateNetworkType(db, 1, 4, "network_type_hour", MeasurementDatabase.TimeGranularity.HOUR);
        assertEquals(2, count(db, "select SAMPLES from network_type_hour where TIME = " + now + " and NETWORK_TYPE = 'LTE'"));
        assertEquals(2, count(db, "select count(*) from network_type_hour"));

        // rows older than a day go
        db.execSQL("insert into network_type_hour (TIME, NETWORK_TYPE, SAMPLES) values (?, 'GSM', 1)", new Object[]{now - 3 * 24 * hour});
        // The GSM row three days back is removed while the two buckets from the roll-up remain, so
        // the count returns to 2.
        mdb.deleteOldRecords("network_type_hour", hour);
        assertEquals(2, count(db, "select count(*) from network_type_hour"));

        // on a full disk the copy into the temp table fails, and the stored rows stay
        db.setMaximumSize(1);
        // With the size cap at one byte the roll-up cannot write. The count staying at 2 shows the
        // stored rows are not deleted before the copy succeeds.
        mdb.aggregateNetworkType(db, 1, 4, "network_type_hour", MeasurementDatabase.TimeGranularity.HOUR);
        assertEquals(2, count(db, "select count(*) from network_type_hour"));
        // Lifts the cap again so later writes on this handle work.
        db.setMaximumSize(1L << 40);

        // a new database gets every table
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        // Runs table creation on an in-memory database, separate from the upgraded file.
        new MeasurementDatabase.MeasurementDbHelper(app).onCreate(fresh);
        assertEquals(6, count(fresh, "select count(*) from sqlite_master where type = 'table' and name in "
                + "('cell_scan', 'composite_measurements', 'network_type_hour', 'network_type_day', 'data_use_hour', 'data_use_day')"));

        // data use: a second roll-up over the same hour merges with the stored row
        String insert = "insert into composite_measurements (TIME, DT_TOT_RX_BYTES_WIFI) values (?, ?)";
        fresh.execSQL(insert, new Object[]{now + 10, 1000});
        fresh.execSQL(insert, new Object[]{now + 20, 1200});
        // The first pass covers ids 1 and 2, the second only id 3, so the second pass must merge
        // into the row stored by the first.
        MeasurementDatabase.aggregateDataUsage(fresh, 1, 2, "data_use_hour", MeasurementDatabase.TimeGranularity.HOUR);
        fresh.execSQL(insert, new Object[]{now + 30, 1500});
        MeasurementDatabase.aggregateDataUsage(fresh, 3, 3, "data_use_hour", MeasurementDatabase.TimeGranularity.HOUR);
        String wifiDown = " from data_use_hour where DIRECTION = 'DOWNLOAD' and NETWORK_CONNECTION_TYPE = 1";
        assertEquals(1, count(fresh, "select count(*)" + wifiDown));
        assertEquals(1500, count(fresh, "select MAX" + wifiDown));
        // The wifi download totals run from 1000 to 1500 across both passes, so one row with MAX
        // 1500 and TOTAL 500 shows the merge spans the earlier pass instead of counting only 1200
        // to 1500.
        assertEquals(500, count(fresh, "select TOTAL" + wifiDown));
        fresh.close();
    }
}
