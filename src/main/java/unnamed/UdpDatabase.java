/*
 * SQLite storage for UDP test results: a database named "udp" at version 1, whose single table is
 * created by onCreate the first time the file is made.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The UDP test results, table udp (one column per UdpResultProvider value).
 */
public class UdpDatabase extends SQLiteOpenHelper implements DatabaseProvider {
    public final SQLiteDatabase database;

    public UdpDatabase(Context context) {
        super(context, "udp", null, 1);
        // Opening here runs onCreate on first use and keeps one writable handle for getDatabase;
        // the disk work happens on the constructing thread.
        database = getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names must match the keys UdpResultProvider puts, plus TIME and TYPE.
        db.execSQL("create table udp (_id INTEGER PRIMARY KEY AUTOINCREMENT, TIME INTEGER, TYPE TEXT, UDP_HOST TEXT, "
                + "UDP_SERVER_ADDRESS TEXT, UDP_PACKET_COUNT INTEGER, UDP_BURST_SIZE INTEGER, UDP_PACKET_SIZE INTEGER, "
                + "UDP_SEND_INTERVAL INTEGER, UDP_DURATION INTEGER, UDP_TIMESTAMPS TEXT, UDP_DETAILED_TIMESTAMPS TEXT, "
                + "UDP_LOST INTEGER, UDP_CONNECTION_CHANGED INTEGER, UDP_LOG TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
