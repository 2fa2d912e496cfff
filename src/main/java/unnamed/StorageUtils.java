/*
 * Small checks and moves on the shared storage: whether it is mounted for writing, how many bytes
 * are free, and renaming a file to a new path.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    // True when the shared storage the hidden files live on is not mounted for writing.
    public static boolean checkRestricted(Context context) {
        // A read-only mount also counts as restricted.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Bytes available to the app on the shared storage.
    public static long getFreeSpace() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static boolean moveFile(String from, String to) {
        // Returns false when the rename fails, e.g. across mount points, and the file at from
        // stays where it was.
        return new File(from).renameTo(new File(to));
    }
}
