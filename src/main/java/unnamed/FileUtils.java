/*
 * File deletion that treats an already missing file as success.
 */
package unnamed;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
