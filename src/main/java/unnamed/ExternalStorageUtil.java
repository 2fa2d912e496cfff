/*
 * Returns the absolute path of the app-specific external files root that getExternalFilesDir gives
 * for an empty type.
 */
package unnamed;

import android.content.Context;

public class ExternalStorageUtil {
    public ExternalStorageUtil() {
    }

    public static String getExternalFilesPath(Context context) {
        return context.getExternalFilesDir("").getAbsolutePath();
    }
}
