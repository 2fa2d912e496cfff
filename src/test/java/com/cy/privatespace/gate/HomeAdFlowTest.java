package com.cy.privatespace.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cy.privatespace.MainActivity;
import com.cy.privatespace.PrivateSpaceApplication;
import com.cy.privatespace.R;
import com.cy.privatespace.view.DialogJoinMember;
import com.cy.privatespace.view.VipPayDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeAdFlowTest extends GateTestSupport {

    @After
    public void noResumeCheck() {
        PrivateSpaceApplication.skipResumeCheck = false;
    }

    /** The placeholder ad AdLoader shows, if one is up. */
    private static Dialog shownAd() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getClass() == Dialog.class && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /** "更换图标" (not on the xiaomi channel) runs one ad next to the icon dialog; its close stamps lastResumeTime; a quick second tap is dropped. */
    @Test
    public void changeIconShowsOneAdAndStampsResumeTimeOnClose() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "huawei");
        MainActivity main = startMain();
        PrivateSpaceApplication.lastResumeTime = 0;
        RecyclerView functions = main.findViewById(R.id.functionList);
        View changeIcon = functions.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("更换图标", ((TextView) changeIcon.findViewById(R.id.function_name)).getText().toString());

        changeIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = shownAd();
        assertNotNull(ad);
        assertEquals(0, PrivateSpaceApplication.lastResumeTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ad.isShowing());
        assertTrue(PrivateSpaceApplication.lastResumeTime > 0);

        // The first tap was long enough ago: the next one passes, and a tap right after it is dropped.
        Thread.sleep(600);
        changeIcon.performClick();
        int dialogs = ShadowDialog.getShownDialogs().size();
        changeIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNotNull(shownAd());
    }

    /** On resume a non-member with skipResumeCheck gets the gate (type 9) once; its cancel ends in the follow-up ad. A member sees no badge. */
    @Test
    public void resumeGateOnceAndCancelEndsInFollowUp() throws InterruptedException {
        PrivateSpaceApplication.skipResumeCheck = true;
        BackendServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        DialogJoinMember dialog = waitForDialog(DialogJoinMember.class);
        assertEquals(9, dialog.fromType);
        assertFalse(PrivateSpaceApplication.skipResumeCheck);

        dialog.findViewById(R.id.backBtn).performClick();
        shown(VipPayDialog.class).findViewById(R.id.close_iv).performClick();
        waitFor(() -> shownAd() != null);
        controller.pause().resume();
        for (int i = 0; i < 25; i++) { // time for a goods list answer, were one asked for
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shown(DialogJoinMember.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_vip_badge).getVisibility());

        writeUserInfo(main, System.currentTimeMillis() + 3600000L);
        MainActivity member = startMain();
        assertEquals(View.GONE, member.findViewById(R.id.iv_vip_badge).getVisibility());
    }
}
