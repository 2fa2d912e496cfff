/*
 * Resets AppPrefs' permission-refused flag to false; call it from the path that handles a grant.
 */
package unnamed;

import android.app.Activity;

public class PermissionHelper {
    // The storage permissions are granted now: an earlier refusal no longer holds.
    public static void onGranted(Activity activity) {
        AppPrefs.setPermissionRefused(activity, false);
    }
}
