/*
 * SQLiteOpenHelper kept as one shared instance tied to the application context. getDatabase opens
 * the writable database, creating the three tables on first open. executeTask runs a callback
 * against it, optionally wrapped in a transaction.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cy.privatespace.PrivateSpaceApplication;

/**
 * The app's one SQLite database: the account's `user` row (email, app password), the video packages
 * and the hidden videos.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    /**
     * Replaced, not reused, when the application context changes.
     */
    private static DatabaseManager instance;
    private final Context context;

    private DatabaseManager(Context context) {
        super(context, "privatespace.db", null, 1);
        this.context = context;
    }

    // One per application context, so a new application (a test's) opens its own database.
    public static synchronized DatabaseManager getInstance() {
        if (instance == null || instance.context != PrivateSpaceApplication.appContext) {
            instance = new DatabaseManager(PrivateSpaceApplication.appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created at version 1.
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, email TEXT, password TEXT)");
        db.execSQL("CREATE TABLE video_package (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE video (id INTEGER PRIMARY KEY AUTOINCREMENT, package_id INTEGER,"
                + " file_name TEXT, path_from TEXT, path_new TEXT, size TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens or creates the file on first use; later calls return the already open database.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /**
     * Runs the callback on the calling thread, inside a transaction when asked.
     */
    public void executeTask(DatabaseCallback callback, boolean inTransaction) {
        SQLiteDatabase db = getDatabase();
        if (!inTransaction) {
            // Without a transaction, each statement commits on its own.
            callback.execute(db);
            return;
        }
        db.beginTransaction();
        // If the callback throws, setTransactionSuccessful is skipped, endTransaction rolls the
        // whole callback back, and the exception still reaches the caller.
        try {
            callback.execute(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
