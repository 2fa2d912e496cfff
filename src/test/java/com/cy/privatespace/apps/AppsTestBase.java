/*
 * Test base for the app-list jobs: it registers fake device apps in Robolectric's package manager,
 * with a temp APK of a chosen size and a launcher activity, and waits for the app's device scan,
 * which ends with a sticky String event on EventBus. Before each test it waits for the scan the
 * app started and empties FCore's user 0, so every test starts with an empty box. Screens opened
 * through openMain and openAddScreen are kept in screens and destroyed after the test, and the
 * sticky event is removed so the next wait needs a fresh scan.
 */
package com.cy.privatespace.apps;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cy.privatespace.PastResumeGate;
import com.cy.privatespace.util.BoxRepository;
import com.fvbox.lib.FCore;

import org.greenrobot.eventbus.EventBus;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.privatespace.LocalAppActivity;
import com.cy.privatespace.MainActivity;
import com.cy.privatespace.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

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
        // Waiting first keeps the start-up scan from finishing in the middle of the test.
        awaitScan(); // the scan the app started
        // Every package FCore lists for user 0 is uninstalled, so earlier installs don't show in
        // this test's box.
        for (String pkg : userPackages()) FCore.get().uninstallPackageAsUser(pkg, 0);
    }

    List<String> userPackages() {
        List<String> list = new ArrayList<>();
        FCore.get().getInstalledApplications(0).forEach(p -> list.add(p.getPackageName()));
        return list;
    }

    /** Registers a launchable app whose APK has size bytes. */
    void addDeviceApp(String pkg, String label, int size, boolean system) throws IOException {
        // The temp file is set to size bytes with setLength and nothing is written to it; only its
        // length matters.
        File apk = File.createTempFile(pkg, ".apk");
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(size);
        }
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.sourceDir = apk.getPath();
        ai.nonLocalizedLabel = label;
        // FLAG_SYSTEM marks the package as a system app for the scan.
        if (system) ai.flags |= ApplicationInfo.FLAG_SYSTEM;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(context.getPackageManager()).installPackage(pi);
        // A launcher activity with a MAIN and LAUNCHER filter is what makes the package
        // launchable.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.destroy();
        // Removing the sticky event makes the next awaitScan wait for a scan that has not yet run.
        EventBus.getDefault().removeStickyEvent(String.class);
    }

    /** Scans the device apps again, as the app does at start. */
    void rescan() {
        // Without removing the old event first, awaitScan would return at once on the previous
        // scan's result.
        EventBus.getDefault().removeStickyEvent(String.class);
        BoxRepository.INSTANCE.initLocalAppList();
        awaitScan();
    }

    /** Waits for the scan's sticky event. */
    static void awaitScan() {
        // Polls every 10 ms for up to 10 s and returns quietly on timeout; nothing here fails the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (EventBus.getDefault().getStickyEvent(String.class) == null && System.currentTimeMillis() < end) {
            sleep(10);
        }
    }

    /**
     * Every controller opened by the helpers, destroyed in tearDown.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    MainActivity openMain() {
        ActivityController<MainActivity> c = PastResumeGate.openMain(null);
        screens.add(c);
        return c.get();
    }

    /** Opens LocalAppActivity from Home's empty panel, as MainActivity starts it. */
    LocalAppActivity openAddScreen(MainActivity main) {
        // The empty panel starts LocalAppActivity for a result, so the intent is read from the
        // started-for-result record and the screen is built from it.
        main.findViewById(R.id.empty_layout).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LocalAppActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LocalAppActivity> c = Robolectric.buildActivity(LocalAppActivity.class, started).setup();
        screens.add(c);
        // The screen clears loadingDialog once its list has loaded, and the helper waits up to 10
        // s for that.
        idleUntil(() -> c.get().loadingDialog == null);
        return c.get();
    }

    /** The box holds the app before Home opens. */
    MainActivity homeWith(String pkg, String label) throws Exception {
        addDeviceApp(pkg, label, 100, false);
        // Installs the APK written by addDeviceApp into FCore's user 0, found through the
        // sourceDir the package manager reports.
        FCore.get().installPackageAsUser(new File(context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir), 0);
        return openMain();
    }

    static View itemAt(RecyclerView list, int pos) {
        // An exact 1080 by 1920 measure and layout gives the list its view holders; a position
        // outside that area has no holder and the call fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String nameAt(RecyclerView grid, int pos) {
        return ((TextView) itemAt(grid, pos).findViewById(R.id.hide_app_name)).getText().toString();
    }

    void becomeMember() {
        // Member type 3 with an expiry a day ahead, the same shape the account tests treat as a
        // live membership.
        AppPrefs.setTheUserInfo(context, "{\"mobilePhone\":\"13800001111\",\"memberType\":3,\"memberExpireTime\":"
                + (System.currentTimeMillis() + 86400000L) + "}");
    }

    void setReviewed() {
        // Stores the review state for version 1.0.0, the version the tests see.
        AppPrefs.setReviewState(context, "1.0.0");
    }

    /** Runs the main looper until done holds, up to 10 s. */
    static void idleUntil(java.util.function.BooleanSupplier done) {
        // Runs the looper every 20 ms until done holds or 10 s pass, then once more, so work
        // posted near the end still runs; a timeout does not fail here.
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
