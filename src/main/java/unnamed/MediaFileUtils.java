/*
 * Helpers for moving a media file: prepareFolder checks that the source exists and makes the
 * target's parent folder, and scanMedia then asks the media scanner to rescan a path.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class MediaFileUtils {

    /**
     * Makes the folder that root (the target path without its extension) sits in, so that the file
     * at from can be moved there. False when from is missing or the folder cannot be made.
     */
    public static boolean prepareFolder(String root, String from) {
        File folder = new File(root).getParentFile();
        // Short-circuit: when from is missing no folder is made, and a folder that already exists
        // passes without calling mkdirs.
        return new File(from).exists() && (folder.isDirectory() || folder.mkdirs());
    }

    // Asks the media scanner to look at path again, so a moved file drops out of MediaStore.
    public static void scanMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
