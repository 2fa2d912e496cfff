/*
 * Checks the rules behind the hidden-app flows, using the same AppsTestBase helpers. It covers how
 * the trial and masked lists are cut and ordered, that a package already in the box is refused
 * from either picker, and that without the engine the added packages are kept as a
 * comma-terminated string in AppPrefs. It also covers how a failed install is reported, how
 * renames are keyed, how rows stored in box_rule become FCore PackageRules, and how apps launch
 * before review. Most tests start with addDeviceApp and rescan, then go through MainActivity and
 * LocalAppActivity as a user would.
 */
package com.cy.privatespace.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.privatespace.LocalAppActivity;
import com.cy.privatespace.MainActivity;
import com.cy.privatespace.PrivateSpaceApplication;
import com.cy.privatespace.R;
import com.cy.privatespace.db.BoxDatabase;
import com.cy.privatespace.entity.LocalAppBean;
import com.cy.privatespace.util.BoxConfigLoader;
import com.fvbox.lib.FCore;
import com.fvbox.lib.rule.common.PackageRule;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPrefs;

/** The rules the hidden-app jobs rest on. */
public class HiddenAppRulesTest extends AppsTestBase {

    /**
     * Keeps the names in list order, so a list comparison checks the order as well as the content.
     */
    static List<String> names(List<LocalAppBean> beans) {
        List<String> names = new ArrayList<>();
        for (LocalAppBean bean : beans) names.add(bean.getName());
        return names;
    }

    @Test
    public void fewerThanTenAppsAreAllOnTrialOnceAndLockedLargestFirst() throws Exception {
        addDeviceApp("com.example.big", "big", 3000, false);
        addDeviceApp("com.example.small", "small", 1000, false);
        addDeviceApp("com.example.mid", "mid", 2000, false);
        rescan();
        LocalAppActivity pick = openAddScreen(openMain());
        assertEquals(List.of("small", "mid", "big"), names(pick.trialAppAdapter.appList));
        assertEquals(List.of("big", "mid", "small"), names(pick.trialMaskAppAdapter.appList));
        assertEquals("成为VIP可解锁您全部3个APP\n并免除所有广告", pick.vipTipText.getText().toString());
    }

    @Test
    public void anAppAlreadyInTheBoxIsNotAddedAgain() throws Exception {
        addDeviceApp("com.example.maps", "maps", 200, false);
        addDeviceApp("com.example.notes", "notes", 100, false);
        // notes is installed into the box as user 0 from its device APK before the scan, so it is
        // both on the device and in the box.
        FCore.get().installPackageAsUser(new File(context.getPackageManager().getApplicationInfo("com.example.notes", 0).sourceDir), 0);
        rescan();
        MainActivity main = openMain();
        main.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        LocalAppActivity pick = openAddScreen(main);
        // notes comes first because its third argument, 100, is below the 200 given to maps.
        assertEquals("notes", pick.trialAppAdapter.appList.get(0).getName());
        itemAt(pick.trialAppRecycler, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已添加了该应用", ShadowToast.getTextOfLatestToast());
        // The duplicate is caught before any work starts: the toast shows and no CopyingDialog is
        // ever created.
        assertNull(pick.copyingDialog);

        becomeMember();
        pick = openAddScreen(main);
        // The member's install list is checked as well, and the position of notes is looked up
        // because this test does not fix it.
        itemAt(pick.installAppRecycler, names(pick.installAppAdapter.appList).indexOf("notes")).performClick();
        assertEquals("已添加了该应用", ShadowToast.getTextOfLatestToast());
        assertNull(pick.addAppDialog);
        // No confirm dialog was made, and the box still holds notes only once.
        assertEquals(List.of("com.example.notes"), userPackages());
    }

    @Test
    public void withoutTheEngineTheRecordedListGrowsAndShrinks() throws Exception {
        // With fCoreInitialized false nothing goes into the box, so adding and removing only edit
        // the recorded package string.
        PrivateSpaceApplication.fCoreInitialized = false;
        addDeviceApp("com.example.a", "a", 100, false);
        addDeviceApp("com.example.b", "b", 200, false);
        rescan();
        MainActivity main = openMain();
        // Pass 0 taps trial cell 0 (a, value 100) and pass 1 taps cell 1 (b, value 200).
        for (int i = 0; i < 2; i++) {
            LocalAppActivity pick = openAddScreen(main);
            itemAt(pick.trialAppRecycler, i).performClick();
            idleUntil(pick::isFinishing);
            main.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        }
        // Each added package is put in front with a trailing comma, so adding a and then b gives
        // "com.example.b,com.example.a,".
        assertEquals("com.example.b,com.example.a,", AppPrefs.getSaveReviewPackageName(context));
        assertTrue(userPackages().isEmpty());

        // A result of 101 with no data intent is enough for MainActivity to rebuild the grid from
        // that string, newest first.
        shadowOf(main).receiveResult(new android.content.Intent(main, LocalAppActivity.class), 101, null);
        RecyclerView grid = main.findViewById(R.id.appList);
        assertEquals("b", nameAt(grid, 0));
        assertEquals("a", nameAt(grid, 1));
        itemAt(grid, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_uninstall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uninstall_confirm).performClick();
        // Removing b drops both its entry and its comma, which leaves only a's entry.
        idleUntil(() -> AppPrefs.getSaveReviewPackageName(context).equals("com.example.a,"));
        assertEquals("com.example.a,", AppPrefs.getSaveReviewPackageName(context));
    }

    @Test
    public void aFailedInstallSaysSoAndStays() throws Exception {
        addDeviceApp("com.example.gone", "gone", 100, false);
        rescan();
        LocalAppActivity pick = openAddScreen(openMain());
        // The package is deleted from the device after the picker has listed it, so the install
        // fails.
        shadowOf(context.getPackageManager()).deletePackage("com.example.gone");
        itemAt(pick.trialAppRecycler, 0).performClick();
        idleUntil(() -> "添加失败,请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("添加失败,请稍后重试！", ShadowToast.getTextOfLatestToast());
        // On failure the picker shows the toast and stays open.
        assertFalse(pick.isFinishing());
    }

    /**
     * Renames the app at pos, then waits out the one-second progress dialog so the grid shows the
     * new name.
     */
    void rename(RecyclerView grid, int pos, String name) {
        itemAt(grid, pos).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_rename).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.rename_edit)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.rename_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void renamesAreKeptByOriginalNameAndLeaveOtherNamesAlone() throws Exception {
        addDeviceApp("com.example.note", "Note", 100, false);
        // Note, a name that Notes begins with, is put in the box too, and its name must stay
        // untouched.
        FCore.get().installPackageAsUser(new File(context.getPackageManager().getApplicationInfo("com.example.note", 0).sourceDir), 0);
        MainActivity main = homeWith("com.example.notes", "Notes");
        RecyclerView grid = main.findViewById(R.id.appList);
        // The grid order of the two apps is not fixed here, so the test finds the index of Notes
        // first.
        int notes = nameAt(grid, 0).equals("Notes") ? 0 : 1;
        rename(grid, notes, "Diary");
        rename(grid, notes, "Journal");
        // The second rename overwrites the same key, the original label Notes, instead of adding a
        // Diary entry, so the map holds a single pair.
        assertEquals("Journal", AppPrefs.getEditBoxAppMap(context).get("Notes"));
        assertEquals(1, AppPrefs.getEditBoxAppMap(context).size());
        assertEquals("Journal", nameAt(grid, notes));
        assertEquals("Note", nameAt(grid, 1 - notes));
    }

    @Test
    public void storedRulesBecomeOneRulePerPackageAndUser() {
        // Each row is userId, type and value for the same package: thirteen rows for user 0 and
        // one for user 1.
        Object[][] rows = {{0, 112, "p"}, {0, 115, "s"}, {0, 97, "a"}, {0, 98, "b"}, {0, 99, "c"}, {0, 200, ""},
                {0, 201, ""}, {0, 202, ""}, {0, 203, ""}, {0, 204, ""}, {0, 205, ""}, {0, 206, ""}, {0, 150, "x"},
                {1, 201, ""}};
        for (Object[] r : rows) {
            // Rows are written straight into box_rule through the open helper's writable database,
            // and loadRule then reads all of them.
            BoxDatabase.Companion.getDatabase().getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO box_rule (packageName, userId, type, value) VALUES (?, ?, ?, ?)",
                    new Object[]{"com.example.rules", r[0], r[1], r[2]});
        }
        BoxConfigLoader.loadRule();
        PackageRule user0 = null, user1 = null;
        // Picks out each user's rule by its userIds list. A rule that is missing stays null and
        // fails the test on first use.
        for (PackageRule rule : FCore.get().getRules()) {
            if (!rule.packageName.equals("com.example.rules")) continue;
            if (rule.userIds.equals(List.of(0))) user0 = rule;
            if (rule.userIds.equals(List.of(1))) user1 = rule;
        }
        assertEquals(List.of("p"), user0.blackProcessNames);
        assertEquals(List.of("s"), user0.blackServices);
        assertEquals(List.of("a"), user0.blackActivities);
        assertEquals(List.of("b"), user0.blackBroadcasts);
        assertEquals(List.of("c"), user0.blackContentProviders);
        assertTrue(user0.hidePath && user0.hideRoot && user0.hideVpn && user0.hideSim && user0.visibleExternalApp
                && user0.disableNetwork && user0.disableKill);
        // User 1's single flag row sets only its own flag, and none of user 0's rows carry over
        // into it.
        assertTrue(user1.hideRoot);
        assertFalse(user1.hideVpn || user1.hidePath || user1.disableKill);
        assertTrue(user1.blackProcessNames.isEmpty());
    }

    @Test
    public void beforeReviewTheToggleIsHiddenAndAppsLaunchDirectly() throws Exception {
        // Without setReviewed the compatibility toggle is gone, and a tap starts the package at
        // once from the activity, with no dialog.
        MainActivity main = homeWith("com.example.notes", "Notes");
        assertEquals(View.GONE, main.findViewById(R.id.compatModeLayout).getVisibility());
        itemAt(main.findViewById(R.id.appList), 0).performClick();
        assertEquals("com.example.notes", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
