// Stand-in for the virtual-app engine's installed-package record (com.fvbox.lib, a vendor SDK).
package com.fvbox.lib.common.pm;

import android.content.pm.PackageInfo;

public class InstalledPackage {
    private final String packageName;
    private final PackageInfo packageInfo;

    public InstalledPackage(String packageName, PackageInfo packageInfo) {
        this.packageName = packageName;
        this.packageInfo = packageInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }
}
