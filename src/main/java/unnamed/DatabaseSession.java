/*
 * One method gives callers the SQLiteDatabase to query against.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open database that a cursor source reads from.
 */
public interface DatabaseSession {
    SQLiteDatabase getDatabase();
}
