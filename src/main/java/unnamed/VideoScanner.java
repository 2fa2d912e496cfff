/*
 * Queries MediaStore's external videos newest first and builds one VideoSys for each row whose
 * file exists, filed under its parent folder path. Each entry records where the file is now and
 * where it would be moved under StoragePaths.videoDir.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cy.privatespace.entity.VideoSys;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The device's videos from MediaStore, grouped by the folder they are in.
 */
public class VideoScanner {
    private final Context context;

    public VideoScanner(Context context) {
        this.context = context;
    }

    /**
     * Keyed by folder path (no trailing separator); every list has at least one video. Rows whose
     * file is gone are skipped. Each video's filePathNew is its place under StoragePaths.videoDir.
     */
    public HashMap<String, List<VideoSys>> scanFolders() {
        HashMap<String, List<VideoSys>> folders = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty map rather than an exception.
        if (cursor == null) {
            return folders;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            // Rows with no path, or whose file has been deleted, are left out of every folder.
            if (path == null || !new File(path).exists()) {
                continue;
            }
            File file = new File(path);
            VideoSys video = new VideoSys();
            video.filePathFrom = path;
            video.fileNameFrom = cursor.getString(2) != null ? cursor.getString(2) : file.getName();
            video.size = cursor.getString(3);
            // The MediaStore id prefix keeps files of the same name from different folders apart:
            // id 42 at /sdcard/DCIM/a.mp4 becomes videoDir + "42_a.mp4".
            video.filePathNew = StoragePaths.videoDir + cursor.getLong(0) + "_" + file.getName();
            String folder = file.getParent();
            // Each list keeps the newest-first order of the query, because rows are appended in
            // cursor order.
            List<VideoSys> list = folders.get(folder);
            if (list == null) {
                list = new ArrayList<>();
                folders.put(folder, list);
            }
            list.add(video);
        }
        cursor.close();
        return folders;
    }
}
