// Stand-in for the virtual-app engine's FCore (com.fvbox.lib, a vendor SDK): no virtual box, only its
// bookkeeping. Each user id holds the host packages "installed" into it, kept in memory.
package com.fvbox.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fvbox.lib.common.pm.InstallResult;
import com.fvbox.lib.common.pm.InstalledPackage;
import com.fvbox.lib.rule.common.PackageRule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FCore {
    private static final FCore INSTANCE = new FCore();

    private Context context;
    private final Map<Integer, Set<String>> packages = new HashMap<>();
    private final Map<String, PackageRule> rules = new LinkedHashMap<>();

    public static FCore get() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    /** Adds the host package whose APK is apk. */
    public synchronized InstallResult installPackageAsUser(File apk, int userId) {
        for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null && apk.getPath().equals(info.applicationInfo.sourceDir)) {
                userPackages(userId).add(info.packageName);
                return new InstallResult(true, info.packageName, null);
            }
        }
        return new InstallResult(false, null, "no package with apk " + apk);
    }

    public synchronized void uninstallPackageAsUser(String pkg, int userId) {
        userPackages(userId).remove(pkg);
    }

    /** The packages of userId; the PackageInfo is null for a package the host no longer has. */
    public synchronized List<InstalledPackage> getInstalledApplications(int userId) {
        List<InstalledPackage> list = new ArrayList<>();
        for (String pkg : userPackages(userId)) {
            PackageInfo info = null;
            try {
                info = getPackageManager().getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            list.add(new InstalledPackage(pkg, info));
        }
        return list;
    }

    /** Starts the host's launch intent of pkg, on the main thread. */
    public void launchApk(String pkg, int userId) {
        if (!userPackages(userId).contains(pkg)) return;
        Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
    }

    /** Keeps the rule; a later rule for the same package and users replaces it. */
    public synchronized void addRule(PackageRule rule) {
        rules.put(rule.packageName + rule.userIds, rule);
    }

    public synchronized List<PackageRule> getRules() {
        return new ArrayList<>(rules.values());
    }

    private synchronized Set<String> userPackages(int userId) {
        Set<String> set = packages.get(userId);
        if (set == null) {
            set = new LinkedHashSet<>();
            packages.put(userId, set);
        }
        return set;
    }
}
