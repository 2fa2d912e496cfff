/*
 * A Thread subclass whose run hands the subclass's execute to DatabaseManager.executeTask, so the
 * work runs on this thread.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

/**
 * A database job on its own thread: start() runs execute() with the shared database.
 */
public abstract class DatabaseTask extends Thread {
    volatile boolean isOperationStop;
    Handler handler;
    private final boolean inTransaction;

    public DatabaseTask(boolean inTransaction) {
        this.inTransaction = inTransaction;
    }

    /**
     * This form always runs without a transaction.
     */
    public DatabaseTask(Handler handler) {
        this(false);
        this.handler = handler;
    }

    public abstract void execute(SQLiteDatabase database);

    /**
     * Runs on the new thread only when started with start(); calling run() directly runs it on the
     * caller's thread.
     */
    @Override
    public void run() {
        DatabaseManager.getInstance().executeTask(new DatabaseCallback() {
            @Override
            public void execute(SQLiteDatabase database) {
                DatabaseTask.this.execute(database);
            }
        }, inTransaction);
    }
}
