/*
 * Package and version queries through PackageManager, a device id taken from the user code, and a
 * string search helper.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    /**
     * True when PackageManager knows the package; a not-found lookup answers false instead of
     * throwing.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Apps cannot read a hardware id; the install's user code stands for the device.
     */
    public static String getDeviceId(Context context) {
        return UserCodeUtils.getUserCode(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable own package gives an empty version rather than null.
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * Index of the n-th (1-based) occurrence of sub in s, or -1.
     */
    public static int ordinalIndexOf(String s, String sub, int n) {
        // Example: s a.b.c, sub a dot, n 2 finds 1, then searches from 2 and finds 3. An n of 1 or
        // less gives the first hit, and since each search starts one past the last hit,
        // overlapping hits count.
        int pos = s.indexOf(sub);
        while (--n > 0 && pos != -1) {
            pos = s.indexOf(sub, pos + 1);
        }
        return pos;
    }
}
