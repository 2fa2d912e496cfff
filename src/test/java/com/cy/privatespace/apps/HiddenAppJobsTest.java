package com.cy.privatespace.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.privatespace.LocalAppActivity;
import com.cy.privatespace.MainActivity;
import com.cy.privatespace.R;
import com.cy.privatespace.entity.LocalAppBean;
import com.cy.privatespace.util.BoxRepository;

import android.os.Looper;

import com.cy.privatespace.view.DialogJoinMember;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.CopyingDialog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The hidden-app jobs, run from MainActivity as a new user would. */
public class HiddenAppJobsTest extends AppsTestBase {

    @Test
    public void scanListsLaunchableUserAppsByPinyin() throws Exception {
        addDeviceApp("com.example.yoyo", "yoyo", 10, false);
        addDeviceApp("com.example.weixin", "微信", 20, false);
        addDeviceApp("com.example.alipay", "支付宝", 30, false);
        addDeviceApp("com.example.settings", "Settings", 40, true);
        rescan();
        List<String> names = new ArrayList<>();
        for (LocalAppBean bean : BoxRepository.INSTANCE.getLocalApps()) names.add(bean.getName());
        assertEquals(List.of("微信", "yoyo", "支付宝"), names);
        assertTrue(BoxRepository.INSTANCE.isInitialized());
    }

    /** Opens LocalAppActivity from Home's empty panel, as MainActivity starts it. */
    static Object[] openAddScreen(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.empty_layout).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(LocalAppActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LocalAppActivity> pick = Robolectric.buildActivity(LocalAppActivity.class, started).setup();
        idleUntil(() -> pick.get().loadingDialog == null);
        return new Object[]{started, pick.get()};
    }

    @Test
    public void nonMemberAddsATrialAppAndHomeShowsIt() throws Exception {
        for (int i = 0; i < 12; i++) addDeviceApp("com.example.app" + i, "app" + i, 1000 * (12 - i), false);
        rescan();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.empty_layout).getVisibility());
        Object[] opened = openAddScreen(main);
        LocalAppActivity pick = (LocalAppActivity) opened[1];

        assertEquals(10, pick.trialAppAdapter.appList.size());
        assertEquals("app11", pick.trialAppAdapter.appList.get(0).getName());
        assertEquals("app2", pick.trialAppAdapter.appList.get(9).getName());
        assertEquals(12, pick.trialMaskAppAdapter.appList.size());
        assertEquals("app0", pick.trialMaskAppAdapter.appList.get(0).getName());
        assertEquals("成为VIP可解锁您全部12个APP\n并免除所有广告", pick.vipTipText.getText().toString());
        assertFalse(pick.searchEditText.isEnabled());

        itemAt(pick.trialAppRecycler, 0).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CopyingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(pick::isFinishing);
        assertEquals(101, shadowOf(pick).getResultCode());
        assertEquals(List.of("com.example.app11"), userPackages());
        idleUntil(() -> BackendServer.addedApps.stream().anyMatch(r -> r.endsWith("|app11|com.example.app11")));
        assertTrue(BackendServer.addedApps.stream().anyMatch(r -> r.endsWith("|app11|com.example.app11")));

        shadowOf(main.get()).receiveResult((Intent) opened[0], 101, shadowOf(pick).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.get().findViewById(R.id.appList);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("app11", ((TextView) itemAt(grid, 0).findViewById(R.id.hide_app_name)).getText().toString());
        assertEquals("添加应用", ((TextView) itemAt(grid, 1).findViewById(R.id.hide_app_name)).getText().toString());
        assertTrue(ShadowToast.showedCustomToast("已添加到私密空间", 0) || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void memberSearchesAndAddsThroughTheGate() throws Exception {
        becomeMember();
        addDeviceApp("com.example.notes", "Notes", 100, false);
        addDeviceApp("com.example.maps", "Maps", 200, false);
        rescan();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LocalAppActivity pick = (LocalAppActivity) openAddScreen(main)[1];
        assertTrue(pick.searchEditText.isEnabled());
        assertEquals(2, pick.installAppAdapter.appList.size());

        pick.searchEditText.setText("xyz");
        assertEquals(View.VISIBLE, pick.emptySearchLayout.getVisibility());
        assertEquals(View.GONE, pick.installAppRecycler.getVisibility());
        pick.searchEditText.setText("ap");
        assertEquals(View.VISIBLE, pick.installAppRecycler.getVisibility());
        assertEquals(1, pick.installAppAdapter.appList.size());

        itemAt(pick.installAppRecycler, 0).performClick();
        assertTrue(pick.addAppDialog.isShowing());
        pick.addAppDialog.findViewById(R.id.add_app_confirm).performClick();
        idleUntil(pick::isFinishing);
        assertEquals(101, shadowOf(pick).getResultCode());
        assertEquals(List.of("com.example.maps"), userPackages());
    }

    @Test
    public void vipButtonOpensTheJoinDialog() throws Exception {
        addDeviceApp("com.example.notes", "Notes", 100, false);
        rescan();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LocalAppActivity pick = (LocalAppActivity) openAddScreen(main)[1];
        pick.vipButtonLayout.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogJoinMember);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogJoinMember);
    }

    static View itemAt(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }
}
