/*
 * SQLite helper for the single speed table, shared through the static instance and database
 * fields. getInstance opens the writable database, and getDatabase hands that connection to
 * DatabaseProvider users. onCreate builds the schema from the ClientParam and TrafficField column
 * definitions plus fixed speed, network, signal and location columns.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The speed test results, table speed: the base columns, the speeds, signal, traffic and location.
 */
public class SpeedDatabase extends SQLiteOpenHelper implements DatabaseProvider {
    public static SQLiteDatabase database;
    public static SpeedDatabase instance;

    public SpeedDatabase(Context context) {
        super(context, "speed", null, 1);
    }

    public static synchronized SpeedDatabase getInstance() {
        // Opens again when either field is null: for example, if database was cleared, a new
        // helper and a new connection replace both.
        if (instance == null || database == null) {
            instance = new SpeedDatabase(AppContext.context);
            database = instance.getWritableDatabase();
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        // Null until getInstance has run at least once.
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the file is first created at version 1. Added
        // columns therefore never reach existing installs unless the version passed to super rises
        // and onUpgrade alters the table. Every column that an insert names must appear in this
        // statement.
        db.execSQL("create table speed (_id INTEGER PRIMARY KEY AUTOINCREMENT, TIME INTEGER, TAG TEXT, "
                + AppContext.columnDefinitions(ClientParam.values()) + ", "
                + AppContext.columnDefinitions(TrafficRecord.TrafficField.values()) + ", "
                + "SPEED_HOST TEXT, DL_SPEED REAL, UL_SPEED REAL, DL_BYTES INTEGER, UL_BYTES INTEGER, SPEED_ERROR TEXT, "
                + "NETWORK_CONNECTION_TYPE INTEGER, NETWORK_TYPE_INT INTEGER, OPERATOR_NAME TEXT, "
                + "SS_LEVEL INTEGER, SS_GSM_SIGNAL_STRENGTH INTEGER, "
                + "LOCATION_LATITUDE REAL, LOCATION_LONGITUDE REAL, LOCATION_ACCURACY REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
