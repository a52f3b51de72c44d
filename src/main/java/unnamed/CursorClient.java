/*
 * Exposes a cursor, its query text, id-range row deletion and a session.
 */
package unnamed;

import android.database.Cursor;

public interface CursorClient {
    Cursor getCursor();

    String getQueryText();

    void deleteRows(int firstId, int lastId);

    DatabaseSession getSession();

}
