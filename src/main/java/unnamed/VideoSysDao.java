/*
 * Stores and reads hidden-video rows of the video table as VideoSys objects. insert writes one row
 * and copies the new row id back into the object; findByPackage returns one package's rows.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cy.privatespace.entity.VideoSys;

import java.util.ArrayList;
import java.util.List;

/**
 * The hidden videos (table video), one row per moved file.
 */
public class VideoSysDao {
    private final SQLiteDatabase db;

    public VideoSysDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void insert(VideoSys video) {
        ContentValues values = new ContentValues();
        values.put("package_id", video.packageId);
        values.put("file_name", video.fileNameFrom);
        // path_from is where the file came from, and path_new is where it was moved to.
        values.put("path_from", video.filePathFrom);
        values.put("path_new", video.filePathNew);
        values.put("size", video.size);
        // The object's id becomes the new row id, or -1 if the insert failed.
        video.id = (int) db.insert("video", null, values);
    }

    /**
     * A package id with no rows gives an empty list.
     */
    public List<VideoSys> findByPackage(int packageId) {
        List<VideoSys> list = new ArrayList<>();
        Cursor cursor = db.query("video", new String[]{"id", "package_id", "file_name", "path_from", "path_new", "size"},
                "package_id=?", new String[]{String.valueOf(packageId)}, null, null, "id");
        while (cursor.moveToNext()) {
            VideoSys video = new VideoSys();
            video.id = cursor.getInt(0);
            video.packageId = cursor.getInt(1);
            video.fileNameFrom = cursor.getString(2);
            video.filePathFrom = cursor.getString(3);
            video.filePathNew = cursor.getString(4);
            video.size = cursor.getString(5);
            list.add(video);
        }
        cursor.close();
        return list;
    }
}
