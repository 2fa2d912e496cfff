// Stand-in for the virtual-app engine's FCore (com.fvbox.lib, a vendor SDK): no virtual box, only its
// bookkeeping. Each user id keeps its own copy of the host packages "installed" into it (their
// PackageInfo and launch intent as at install), in memory, so they outlive the host's copy.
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
import java.util.List;
import java.util.Map;

public class FCore {
    private static final FCore INSTANCE = new FCore();

    private Context context;
    private final Map<Integer, Map<String, PackageInfo>> packages = new HashMap<>();
    private final Map<String, Intent> launchIntents = new HashMap<>();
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
                userPackages(userId).put(info.packageName, info);
                launchIntents.put(userId + ":" + info.packageName, getPackageManager().getLaunchIntentForPackage(info.packageName));
                return new InstallResult(true, info.packageName, null);
            }
        }
        return new InstallResult(false, null, "no package with apk " + apk);
    }

    public synchronized void uninstallPackageAsUser(String pkg, int userId) {
        userPackages(userId).remove(pkg);
        launchIntents.remove(userId + ":" + pkg);
    }

    /** The packages of userId, with the PackageInfo kept at install. */
    public synchronized List<InstalledPackage> getInstalledApplications(int userId) {
        List<InstalledPackage> list = new ArrayList<>();
        for (Map.Entry<String, PackageInfo> entry : userPackages(userId).entrySet()) {
            list.add(new InstalledPackage(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /** Starts pkg's launch intent as recorded at install, on the main thread. */
    public void launchApk(String pkg, int userId) {
        Intent recorded;
        synchronized (this) {
            recorded = launchIntents.get(userId + ":" + pkg);
        }
        if (recorded == null) return;
        Intent intent = new Intent(recorded).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
    }

    /** Keeps the rule; a later rule for the same package and users replaces it. */
    public synchronized void addRule(PackageRule rule) {
        rules.put(rule.packageName + rule.userIds, rule);
    }

    public synchronized List<PackageRule> getRules() {
        return new ArrayList<>(rules.values());
    }

    private synchronized Map<String, PackageInfo> userPackages(int userId) {
        Map<String, PackageInfo> map = packages.get(userId);
        if (map == null) {
            map = new LinkedHashMap<>();
            packages.put(userId, map);
        }
        return map;
    }
}
