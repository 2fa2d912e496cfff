/*
 * Saves one record into a RecordStore. execute wraps the given SQLiteDatabase, saves the wrapper
 * under key, then sends message 7 to the handler. When the inherited isOperationStop flag is set,
 * it only logs, and the handler receives nothing.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

public class DatabaseOperation extends DatabaseTask {

    public static final String TAG = DatabaseOperation.class
            .getSimpleName();

    public RecordStore store;

    public String key;

    public DatabaseOperation(RecordStore store, Handler handler, String key) {
        super(handler);
        this.store = store;
        this.key = key;
    }

    @Override
    public void execute(SQLiteDatabase db) {
        if (!isOperationStop) {
            LogUtils.log(TAG, "正常处理：" + isOperationStop);

            DatabaseWrapper wrapper = new DatabaseWrapper(db);
            saveRecord(key, wrapper);
            handler.sendEmptyMessage(7);
        } else {
            LogUtils.log(TAG, "停止处理：----------------------------------------" + isOperationStop);
        }
    }

    /**
     * Synchronized on this object. store is the RecordStore, and wrapper is the wrapper being
     * saved.
     */
    public final synchronized void saveRecord(String key, DatabaseWrapper wrapper) {
        this.store.save(key, wrapper);
    }
}
