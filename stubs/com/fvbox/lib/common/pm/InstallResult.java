// Stand-in for the virtual-app engine's install result (com.fvbox.lib, a vendor SDK).
package com.fvbox.lib.common.pm;

/**
 * Holds an install outcome; FCore leaves msg null on success and packageName null on failure.
 */
public class InstallResult {
    private final boolean success;
    private final String packageName;
    private final String msg;

    public InstallResult(boolean success, String packageName, String msg) {
        this.success = success;
        this.packageName = packageName;
        this.msg = msg;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMsg() {
        return msg;
    }
}
