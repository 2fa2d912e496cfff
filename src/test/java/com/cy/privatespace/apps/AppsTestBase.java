package com.cy.privatespace.apps;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cy.privatespace.util.BoxRepository;
import com.fvbox.lib.FCore;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import backend.BackendServer;
import unnamed.AppPrefs;

/** Device apps in Robolectric's package manager, and the app's scan of them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppsTestBase {
    Context context;

    @Before
    public void startUp() {
        context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        long t = System.currentTimeMillis();
        awaitScan(); // the scan the app started
        System.out.println("TIMING await " + (System.currentTimeMillis() - t));
        for (String pkg : new java.util.ArrayList<>(userPackages())) FCore.get().uninstallPackageAsUser(pkg, 0);
    }

    java.util.List<String> userPackages() {
        java.util.List<String> list = new java.util.ArrayList<>();
        FCore.get().getInstalledApplications(0).forEach(p -> list.add(p.getPackageName()));
        return list;
    }

    /** Registers a launchable app whose APK has size bytes. */
    void addDeviceApp(String pkg, String label, int size, boolean system) throws IOException {
        File apk = File.createTempFile(pkg, ".apk");
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(size);
        }
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.sourceDir = apk.getPath();
        ai.nonLocalizedLabel = label;
        if (system) ai.flags |= ApplicationInfo.FLAG_SYSTEM;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(context.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Scans the device apps again, as the app does at start. */
    void rescan() {
        BoxRepository.INSTANCE.initLocalAppList();
        awaitScan();
    }

    /** Waits for the scan's sticky event and removes it. */
    static void awaitScan() {
        long end = System.currentTimeMillis() + 10000;
        while (EventBus.getDefault().getStickyEvent(String.class) == null && System.currentTimeMillis() < end) {
            sleep(10);
        }
        EventBus.getDefault().removeStickyEvent(String.class);
    }

    void becomeMember() {
        AppPrefs.setTheUserInfo(context, "{\"mobilePhone\":\"13800001111\",\"memberType\":3,\"memberExpireTime\":"
                + (System.currentTimeMillis() + 86400000L) + "}");
    }

    void setReviewed() {
        AppPrefs.setReviewState(context, "1.0.0");
    }

    /** Runs the main looper until done holds, up to 10 s. */
    static void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
