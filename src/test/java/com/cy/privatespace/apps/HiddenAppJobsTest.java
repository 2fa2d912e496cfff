/*
 * Drives the hidden-app flows end to end under Robolectric. Apps are put on the simulated device
 * with addDeviceApp, and rescan builds the shared list in BoxRepository. MainActivity opens the
 * add screen (LocalAppActivity), and picking an app installs it into the box, finishes the picker
 * with result 101 and reports the app to BackendServer. The home grid then shows the added apps
 * followed by an add tile, and long-press dialogs rename or remove them. Work done off the main
 * thread is waited for with idleUntil, and delayed posts are reached by moving the main looper's
 * clock.
 */
package com.cy.privatespace.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.privatespace.HideAppExplainActivity;
import com.cy.privatespace.LocalAppActivity;
import com.cy.privatespace.MainActivity;
import com.cy.privatespace.R;
import com.cy.privatespace.entity.LocalAppBean;
import com.cy.privatespace.util.BoxRepository;
import com.cy.privatespace.view.DialogJoinMember;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import unnamed.AppMenuDialog;
import unnamed.AppPrefs;
import unnamed.CopyingDialog;
import unnamed.ProgressTipDialog;
import unnamed.RenameDialog;

/** The hidden-app jobs, run from MainActivity as a new user would. */
public class HiddenAppJobsTest extends AppsTestBase {

    @Test
    public void scanListsLaunchableUserAppsByPinyin() throws Exception {
        addDeviceApp("com.example.yoyo", "yoyo", 10, false);
        addDeviceApp("com.example.weixin", "微信", 20, false);
        addDeviceApp("com.example.alipay", "支付宝", 30, false);
        // Settings, added with the fourth argument true, must not appear in the scanned list.
        addDeviceApp("com.example.settings", "Settings", 40, true);
        rescan();
        List<String> names = new ArrayList<>();
        for (LocalAppBean bean : BoxRepository.INSTANCE.getLocalApps()) names.add(bean.getName());
        // The expected order follows pinyin initials w, y, z, so the Latin name yoyo sorts between
        // the two Chinese names.
        assertEquals(List.of("微信", "yoyo", "支付宝"), names);
        assertTrue(BoxRepository.INSTANCE.isInitialized());
        // Two more scans at once: every read while they run gets the whole sorted list.
        BoxRepository.INSTANCE.initLocalAppList();
        BoxRepository.INSTANCE.initLocalAppList();
        // For 500 ms of wall-clock time the list is read in a busy loop while both rescans run. A
        // rebuild that cleared the list, or showed it half filled, would fail one of these reads.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            names.clear();
            for (LocalAppBean bean : BoxRepository.INSTANCE.getLocalApps()) names.add(bean.getName());
            assertEquals(List.of("微信", "yoyo", "支付宝"), names);
        }
    }


    @Test
    public void nonMemberAddsATrialAppAndHomeShowsIt() throws Exception {
        // Twelve apps get third arguments from 12000 down to 1000, so app0 has the largest value
        // and app11 the smallest.
        for (int i = 0; i < 12; i++) addDeviceApp("com.example.app" + i, "app" + i, 1000 * (12 - i), false);
        rescan();
        MainActivity main = openMain();
        // With nothing in the box yet, the home screen shows its empty layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        LocalAppActivity pick = openAddScreen(main);

        // The trial list keeps the ten smallest values in ascending order: app11 (1000) comes
        // first and app2 (10000) comes last, which leaves out app1 and app0.
        assertEquals(10, pick.trialAppAdapter.appList.size());
        assertEquals("app11", pick.trialAppAdapter.appList.get(0).getName());
        assertEquals("app2", pick.trialAppAdapter.appList.get(9).getName());
        // The masked list holds all twelve apps from the largest down, and the VIP tip counts all
        // twelve.
        assertEquals(12, pick.trialMaskAppAdapter.appList.size());
        assertEquals("app0", pick.trialMaskAppAdapter.appList.get(0).getName());
        assertEquals("成为VIP可解锁您全部12个APP\n并免除所有广告", pick.vipTipText.getText().toString());
        // A non-member cannot search.
        assertFalse(pick.searchEditText.isEnabled());

        // For a non-member, tapping a trial app installs it at once behind a CopyingDialog, with
        // no confirm step.
        itemAt(pick.trialAppRecycler, 0).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CopyingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(pick::isFinishing);
        assertEquals(101, shadowOf(pick).getResultCode());
        assertEquals(List.of("com.example.app11"), userPackages());
        // The add report reaches BackendServer asynchronously, so the test waits for a record that
        // ends in the name and the package joined by '|'.
        idleUntil(() -> BackendServer.addedApps.stream().anyMatch(r -> r.endsWith("|app11|com.example.app11")));
        assertTrue(BackendServer.addedApps.stream().anyMatch(r -> r.endsWith("|app11|com.example.app11")));

        // The picker's result is handed back to MainActivity by hand, and the looper is drained so
        // that the grid reloads.
        shadowOf(main).receiveResult(pick.getIntent(), 101, shadowOf(pick).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.appList);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The added app fills cell 0 and the add tile follows it in cell 1.
        assertEquals("app11", nameAt(grid, 0));
        assertEquals("添加应用", nameAt(grid, 1));
        assertEquals("已添加到私密空间", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void memberSearchesAndAddsThroughTheGate() throws Exception {
        becomeMember();
        addDeviceApp("com.example.notes", "Notes", 100, false);
        addDeviceApp("com.example.maps", "Maps", 200, false);
        rescan();
        MainActivity main = openMain();
        LocalAppActivity pick = openAddScreen(main);
        // A member gets the search box enabled and the full install list instead of the trial
        // lists.
        assertTrue(pick.searchEditText.isEnabled());
        assertEquals(2, pick.installAppAdapter.appList.size());

        // A query that matches no app swaps the list for the empty-search layout.
        pick.searchEditText.setText("xyz");
        assertEquals(View.VISIBLE, pick.emptySearchLayout.getVisibility());
        assertEquals(View.GONE, pick.installAppRecycler.getVisibility());
        // "ap" matches only Maps, which brings the list back with one entry.
        pick.searchEditText.setText("ap");
        assertEquals(View.VISIBLE, pick.installAppRecycler.getVisibility());
        assertEquals(1, pick.installAppAdapter.appList.size());

        // For a member, a tap opens a confirm dialog, and only its confirm button starts the
        // install.
        itemAt(pick.installAppRecycler, 0).performClick();
        assertTrue(pick.addAppDialog.isShowing());
        pick.addAppDialog.findViewById(R.id.add_app_confirm).performClick();
        idleUntil(pick::isFinishing);
        assertEquals(101, shadowOf(pick).getResultCode());
        assertEquals(List.of("com.example.maps"), userPackages());
    }

    @Test
    public void nonMemberInReviewGetsTheBannerAndTheVipButtonOpensTheJoinDialog() throws Exception {
        addDeviceApp("com.example.notes", "Notes", 100, false);
        rescan();
        setReviewed();
        MainActivity main = openMain();
        LocalAppActivity pick = openAddScreen(main);
        // The banner is added asynchronously, and a single child in adContainer shows that it
        // loaded.
        idleUntil(() -> pick.adContainer.getChildCount() == 1);
        assertEquals(1, pick.adContainer.getChildCount());
        pick.vipButtonLayout.performClick();
        // The VIP button opens the join dialog with fromType 8, which the next assertion checks
        // among all shown dialogs.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogJoinMember));
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof DialogJoinMember && ((DialogJoinMember) d).fromType == 8));
    }


    @Test
    public void homeGridLaunchesInTheBoxOrThroughCompatibilityMode() throws Exception {
        // The reviewed state makes the compatibility-mode toggle visible.
        // beforeReviewTheToggleIsHiddenAndAppsLaunchDirectly covers the unreviewed case.
        setReviewed();
        MainActivity a = homeWith("com.example.notes", "Notes");
        RecyclerView grid = a.findViewById(R.id.appList);
        assertEquals("Notes", nameAt(grid, 0));
        // An app that is still installed on the device, with compatibility mode off, is tagged 双开.
        assertEquals("双开", ((TextView) itemAt(grid, 0).findViewById(R.id.hide_app_status)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tip_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.compatModeLayout).getVisibility());

        // The first tap hides the tip and launches through the box asynchronously, so the intent
        // appears on the application, not on the activity.
        itemAt(grid, 0).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tip_layout).getVisibility());
        idleUntil(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        Intent launched = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals("com.example.notes", launched.getComponent().getPackageName());

        // With compatibility mode on, the tag turns to 兼容 and a tap starts the package at once
        // from the activity itself.
        a.findViewById(R.id.compatModeLayout).performClick();
        assertEquals("已打开兼容模式", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("兼容", ((TextView) itemAt(grid, 0).findViewById(R.id.hide_app_status)).getText().toString());
        itemAt(grid, 0).performClick();
        assertEquals("com.example.notes", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());

        // Once the package is removed from the device while compatibility mode is still on, a tap
        // only shows the not-installed toast.
        shadowOf(context.getPackageManager()).deletePackage("com.example.notes");
        itemAt(grid, 0).performClick();
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());

        // The explain link opens HideAppExplainActivity, which is built here from the captured
        // intent so its title can be checked.
        a.findViewById(R.id.explain).performClick();
        Intent explain = shadowOf(a).getNextStartedActivity();
        assertEquals(HideAppExplainActivity.class.getName(), explain.getComponent().getClassName());
        HideAppExplainActivity page = Robolectric.buildActivity(HideAppExplainActivity.class, explain).setup().get();
        assertEquals("隐藏应用说明", ((TextView) page.findViewById(R.id.title_text)).getText().toString());

        // the phone lost Notes: the box keeps it, tagged 隐藏, and starts it without compatibility mode
        a.findViewById(R.id.compatModeLayout).performClick();
        // A fresh MainActivity is opened so that the grid is built again from the new state.
        RecyclerView again = openMain().findViewById(R.id.appList);
        assertEquals("隐藏", ((TextView) itemAt(again, 0).findViewById(R.id.hide_app_status)).getText().toString());
        itemAt(again, 0).performClick();
        idleUntil(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        assertEquals("com.example.notes", shadowOf(a.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void longPressRenamesAndUninstalls() throws Exception {
        // homeWith leaves one app in the grid, so cell 1 is the add tile.
        MainActivity a = homeWith("com.example.notes", "Notes");
        RecyclerView grid = a.findViewById(R.id.appList);

        // Long-pressing the add tile must not open the app menu.
        itemAt(grid, 1).performLongClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppMenuDialog);

        itemAt(grid, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_rename).performClick();
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_edit)).setText("Diary");
        rename.findViewById(R.id.rename_confirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressTipDialog);
        // The new name is stored at once, keyed by the app's original label. A ProgressTipDialog
        // stays up for one second before the grid shows the new name.
        assertEquals("Diary", AppPrefs.getEditBoxAppMap(context).get("Notes"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Diary", nameAt(grid, 0));

        itemAt(grid, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_uninstall).performClick();
        // Confirming the removal shows a progress dialog while the package is taken out of the box
        // on another thread.
        ShadowDialog.getLatestDialog().findViewById(R.id.uninstall_confirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressTipDialog);
        idleUntil(() -> userPackages().isEmpty());
        // the worker posts the 1 s reload after the removal, so the clock moves on until it has run
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return a.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_layout).getVisibility());
        // Once the last app is removed, the grid is hidden, not just emptied.
        assertEquals(View.GONE, grid.getVisibility());
    }

}
