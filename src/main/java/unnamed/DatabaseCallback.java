/*
 * Work handed a database; DatabaseManager runs it on the caller's thread.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseCallback {
    void execute(SQLiteDatabase database);
}
