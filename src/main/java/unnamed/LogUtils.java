/*
 * Debug-level logging in which a null message is written as the text null.
 */
package unnamed;

import android.util.Log;

/**
 * The app's one debug log call.
 */
public class LogUtils {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
