/*
 * A single callback that receives a key and the DatabaseWrapper to save under that key.
 */
package unnamed;

/**
 * Where a DatabaseOperation saves its record; the screen that starts the operation hands it in.
 */
public interface RecordStore {
    void save(String key, DatabaseWrapper database);
}
