/*
 * Builds the app's storage directory paths once, in a static block run when the class is first
 * used. The paths come from the external storage root, the package name of the static application
 * context, and fixed folder names. Each path ends with a separator, so a file name can be appended
 * directly. The context must already be set when the class loads, since every path except
 * cameraDir reads it.
 */
package unnamed;

import android.os.Build;
import android.os.Environment;

import com.cy.privatespace.PrivateSpaceApplication;

import java.io.File;

public class StoragePaths {
    public static final String appDir;
    public static final String dbDir;
    public static final String imageDir;
    public static final String videoDir;
    public static final String musicDir;
    public static final String cameraDir;
    public static final String externalDbDir;
    public static final String legacyDbDir;
    public static final String tempDir;
    /**
     * Captured once at class load from Build.VERSION.SDK_INT.
     */
    public static int SDK_VERSION = Build.VERSION.SDK_INT;
    public static int fileIndex = 0, fileCount = 0;

    static {
        appDir = Environment.getExternalStorageDirectory() + File.separator + PrivateSpaceApplication.appContext.getPackageName() + File.separator;
        tempDir = Environment.getExternalStorageDirectory() + File.separator + PrivateSpaceApplication.appContext.getPackageName() + File.separator + "sdfns12lllsd" + "/";
        dbDir = Environment.getExternalStorageDirectory() + File.separator + PrivateSpaceApplication.appContext.getPackageName() + File.separator + "Data" + File.separator + ".Db" + File.separator;
        legacyDbDir = Environment.getExternalStorageDirectory() + File.separator + PrivateSpaceApplication.appContext.getPackageName() + File.separator + "Data" + File.separator + ".Db" + File.separator;
        imageDir = Environment.getExternalStorageDirectory() + File.separator + PrivateSpaceApplication.appContext.getPackageName() + File.separator + "Data" + File.separator + "FileEnc==" + File.separator + ".image" + File.separator;
        videoDir = Environment.getExternalStorageDirectory() + File.separator + PrivateSpaceApplication.appContext.getPackageName() + File.separator + "Data" + File.separator + "FileEnc==" + File.separator + ".video" + File.separator;
        musicDir = Environment.getExternalStorageDirectory() + File.separator + PrivateSpaceApplication.appContext.getPackageName() + File.separator + "Data" + File.separator + "FileEnc==" + File.separator + ".music" + File.separator;
        // Points at the shared DCIM/Camera folder, outside the app's own directory.
        cameraDir = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
        // Unlike the others, this sits under the app-specific directory from getExternalFilesDir
        // rather than the external storage root.
        externalDbDir = PrivateSpaceApplication.appContext.getExternalFilesDir("") + File.separator + PrivateSpaceApplication.appContext.getPackageName() + File.separator + "Data" + File.separator + ".Db" + File.separator;
    }
}
