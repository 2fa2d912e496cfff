/*
 * Decides, before the private media screen opens, whether the missing storage permissions block
 * it, and asks for them when they do.
 */
package unnamed;

import android.app.Activity;

public class AccessChecker {

    /**
     * True (the private media screen must not open) when the storage permissions are missing; they
     * are then asked for with request code 5000, whose answer reaches HomeFragment.
     */
    public static boolean checkBlocked(Activity activity) {
        // Not blocked when the platform needs no runtime request or every REQUIRED permission is
        // already granted.
        if (!DeviceUtils.shouldRequestPermissions(activity)
                || DeviceUtils.hasPermissions(activity, PermissionConstants.REQUIRED)) {
            return false;
        }
        DeviceUtils.requestPermissions(activity, 5000, null);
        return true;
    }
}
