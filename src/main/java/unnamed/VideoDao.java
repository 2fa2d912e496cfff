/*
 * Reads and adds rows of video_package as VideoBean objects holding an id and a name; both finders
 * share one query helper that maps those two columns.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cy.privatespace.entity.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The video packages (table video_package).
 */
public class VideoDao {
    private final SQLiteDatabase db;

    public VideoDao(SQLiteDatabase db) {
        this.db = db;
    }

    public VideoBean findById(int id) {
        List<VideoBean> found = query("id=?", new String[]{String.valueOf(id)});
        // null when no row has that id.
        return found.isEmpty() ? null : found.get(0);
    }

    public List<VideoBean> findAll() {
        // A null selection and null args select every row.
        return query(null, null);
    }

    public VideoBean insert(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        VideoBean bean = new VideoBean();
        // The new row's id from insert; -1 when the insert fails.
        bean.id = (int) db.insert("video_package", null, values);
        bean.name = name;
        return bean;
    }

    private List<VideoBean> query(String selection, String[] args) {
        List<VideoBean> list = new ArrayList<>();
        // Ascending id, so findAll lists packages in row id order; the column indexes below follow
        // this projection.
        Cursor cursor = db.query("video_package", new String[]{"id", "name"}, selection, args, null, null, "id");
        while (cursor.moveToNext()) {
            VideoBean bean = new VideoBean();
            bean.id = cursor.getInt(0);
            bean.name = cursor.getString(1);
            list.add(bean);
        }
        cursor.close();
        return list;
    }
}
