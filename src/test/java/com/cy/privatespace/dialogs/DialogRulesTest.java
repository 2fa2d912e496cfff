/*
 * Checks the purchase rules shared by the join dialog (DialogJoinMember) and the second-chance
 * VipPayDialog, and the countdown rules of both VipPayDialog and the red-packet popup
 * (PrivateSpaceDialog). Each test opens MainActivity against BackendServer. The pay tests open the
 * join dialog through the gate and press back, which puts VipPayDialog beside it. Payment outcomes
 * are read from static fields that PaymentHelper fills, and pays() resets them before every click.
 * Deadlines are stored in AppPrefs as wall-clock milliseconds, and the dialogs read them back when
 * shown.
 */
package com.cy.privatespace.dialogs;

import static com.cy.privatespace.dialogs.JoinMemberDialogTest.click;
import static com.cy.privatespace.dialogs.JoinMemberDialogTest.find;
import static com.cy.privatespace.dialogs.JoinMemberDialogTest.openJoinDialog;
import static com.cy.privatespace.dialogs.JoinMemberDialogTest.playPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.cy.privatespace.PastResumeGate;
import com.cy.privatespace.MainActivity;
import com.cy.privatespace.R;
import com.cy.privatespace.view.DialogJoinMember;
import com.cy.privatespace.view.LoginDialog;
import com.cy.privatespace.view.VipPayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;
import unnamed.AppPrefs;
import unnamed.PaymentHelper;
import unnamed.PrivateSpaceDialog;
import unnamed.SplashPrefs;

/** The rules of the purchase dialogs and the red-packet popup. */
@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {
    MainActivity activity;
    DialogJoinMember djm;
    VipPayDialog vpd;

    @Before
    public void setUp() {
        BackendServer.start();
        activity = PastResumeGate.openMain(null).get();
        // Starts with the pay-money flag already set, the same flag the join-dialog test sees
        // stored once the red-packet popup is closed.
        AppPrefs.setPayMoneyTimes(activity, true);
    }

    /**
     * Leaves both dialogs open: the join dialog in djm, and in vpd the VipPayDialog that its back
     * button opens.
     */
    private void openBoth() {
        djm = openJoinDialog(activity, new boolean[2]);
        click(djm.findViewById(R.id.backBtn));
        vpd = find(VipPayDialog.class);
    }

    /** Clicks pay and tells whether it paid (true) or asked for login (false). */
    private boolean pays(View payButton) throws InterruptedException {
        Thread.sleep(510); // the pay buttons' click throttle
        // Clearing price first means a non-null value after the click proves that this click
        // reached PaymentHelper.
        PaymentHelper.price = null;
        click(payButton);
        LoginDialog login = find(LoginDialog.class);
        if (login != null) {
            // The login dialog is dismissed so that a later find cannot return it and misread the
            // next click as another login request.
            login.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(PaymentHelper.price);
            return false;
        }
        assertTrue(PaymentHelper.price != null);
        return true;
    }

    @Test
    public void plansMapToItemsWithTheirDiscountsAndPrices() throws Exception {
        openBoth();
        // Without a local login record, pay goes straight to PaymentHelper, which every plan in
        // this test needs.
        AppPrefs.setMemberLoginLocalRecord(activity, false);
        View[] djmPlans = {djm.planOneLayout, djm.planTwoLayout, djm.planThreeLayout};
        View[] vpdPlans = {vpd.option1Layout, vpd.option2Layout, vpd.option3Layout};
        String[] discount = {"已优惠12.0元", "已优惠52.0元", "已优惠129.5元"}; // items 1, 2, 0
        String[] price = {"18.0", "38.0", "68.5"};
        // Plans 1, 2 and 3 show goods items 1, 2 and 0, so each discount is list price minus
        // price: 30 - 18 = 12.0, 90 - 38 = 52.0 and 198 - 68.5 = 129.5.
        for (int plan = 1; plan <= 3; plan++) {
            click(djmPlans[plan - 1]);
            assertEquals(discount[plan - 1], djm.discountText.getText().toString());
            assertTrue(pays(djm.payNowButton));
            assertEquals(price[plan - 1], PaymentHelper.price);
            assertEquals(plan, PaymentHelper.selectedPlan);
            // fromType 5 is the type that openJoinDialog passes to the gate.
            assertEquals(5, PaymentHelper.fromType);

            // The same plan in VipPayDialog must give the same discount, price and plan number.
            click(vpdPlans[plan - 1]);
            assertEquals(discount[plan - 1], vpd.discountText.getText().toString());
            assertTrue(pays(vpd.payButton));
            assertEquals(price[plan - 1], PaymentHelper.price);
            assertEquals(plan, PaymentHelper.selectedPlan);
        }
    }

    @Test
    public void payNowAsksForLoginUnlessReviewedWithoutPayLoginOrNoLocalRecord() throws Exception {
        openBoth();
        // setReviewState is given the app's own versionName, and that is what makes isReviewed
        // return true.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // {reviewed, pay-login, local login record, pays}
        boolean[][] cases = {
                {false, true, true, false},
                {false, false, true, false},
                {false, true, false, true},
                {true, true, true, false},
                {true, false, true, true},
                {true, true, false, true},
        };
        // The review state is only ever set, never cleared, so the unreviewed cases come first. A
        // local login record leads to login unless the app is reviewed with pay-login off. For
        // example, {true, false, true} pays, while {false, false, true} asks for login.
        for (boolean[] c : cases) {
            if (c[0]) {
                AppPrefs.setReviewState(activity, version);
            }
            assertEquals(c[0], AppPrefs.isReviewed(activity));
            SplashPrefs.setUserPayLogin(activity, c[1]);
            AppPrefs.setMemberLoginLocalRecord(activity, c[2]);
            // Both pay buttons must follow the same rule.
            assertEquals(c[3], pays(djm.payNowButton));
            assertEquals(c[3], pays(vpd.payButton));
        }
    }

    @Test
    public void countdownsCloseWhenHoursAndMinutesReachZero() {
        boolean[] closed = new boolean[2];
        // With 59 s left, hours and minutes are both 0, so the dialog closes as soon as it shows
        // and calls onCancel. With 90 s left it shows minute 1 and stays open.
        AppPrefs.setCountdownTime(activity, System.currentTimeMillis() + 59_000);
        VipPayDialog closing = showVipPayDialog(closed, 0);
        assertFalse(closing.isShowing());
        assertTrue(closed[0]);
        AppPrefs.setCountdownTime(activity, System.currentTimeMillis() + 90_000);
        VipPayDialog open = showVipPayDialog(closed, 1);
        assertTrue(open.isShowing());
        assertEquals("1", open.minuteText.getText().toString());
        assertFalse(closed[1]);

        boolean[] popupClosed = new boolean[2];
        // The popup follows the same rule with its own deadline. At 59 s it closes and calls
        // onPopupDismissed; at 90 s it shows "0:1:" and stays open.
        AppPrefs.setRedPacketCountdownTime(activity, System.currentTimeMillis() + 59_000);
        PrivateSpaceDialog popup = showPopup(popupClosed, 0);
        assertFalse(popup.isShowing());
        assertTrue(popupClosed[0]);
        AppPrefs.setRedPacketCountdownTime(activity, System.currentTimeMillis() + 90_000);
        popup = showPopup(popupClosed, 1);
        assertTrue(popup.isShowing());
        assertTrue(popup.expireText.getText().toString().startsWith("0:1:"));
        assertFalse(popupClosed[1]);
        // Focus lost and regained (the notification shade) leaves the played entrance alone.
        popup.getWindow().getDecorView().dispatchWindowFocusChanged(false);
        popup.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The bubble is still INVISIBLE after focus returns, which shows the entrance was not
        // played again.
        assertEquals(View.INVISIBLE, popup.bubbleLayout.getVisibility());

        // A popup whose owner set no listener closes on its icon, and its endless animators stop.
        PrivateSpaceDialog bare = new PrivateSpaceDialog(activity);
        bare.show();
        playPopup(bare);
        click(bare.clickIcon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(bare.isShowing());
        // Both values are read after the popup has closed. If they are unchanged 500 ms later, the
        // rotation and pulse animators have stopped.
        float angle = bare.rotateIcon.getRotation(), pulse = bare.clickIcon.getScaleX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(angle, bare.rotateIcon.getRotation(), 0f);
        assertEquals(pulse, bare.clickIcon.getScaleX(), 0f);
    }

    @Test
    public void unexpiredDeadlinesAreKeptExpiredOnesRenewed() {
        // A deadline still in the future is kept as it is. An expired one is replaced: 10 minutes
        // ahead for VipPayDialog and 24 hours ahead for the popup.
        long now = System.currentTimeMillis();
        AppPrefs.setCountdownTime(activity, now + 5 * 60000L);
        showVipPayDialog(new boolean[2], 0);
        assertEquals(now + 5 * 60000L, AppPrefs.getCountdownTime(activity));
        AppPrefs.setCountdownTime(activity, now - 1000);
        showVipPayDialog(new boolean[2], 0);
        assertRenewed(AppPrefs.getCountdownTime(activity), 10 * 60000L);

        AppPrefs.setRedPacketCountdownTime(activity, now + 5 * 3600000L);
        showPopup(new boolean[2], 0);
        assertEquals(now + 5 * 3600000L, AppPrefs.getRedPacketCountdownTime(activity));
        AppPrefs.setRedPacketCountdownTime(activity, now - 1000);
        showPopup(new boolean[2], 0);
        assertRenewed(AppPrefs.getRedPacketCountdownTime(activity), 24 * 3600000L);
    }

    /**
     * Allows up to a minute of elapsed time. For a 10-minute span, left must be above 540000 ms
     * and at most 600000 ms.
     */
    private static void assertRenewed(long deadline, long span) {
        long left = deadline - System.currentTimeMillis();
        assertTrue("left " + left, left > span - 60000L && left <= span);
    }

    /**
     * Shows a VipPayDialog whose cancel marks closed[slot], so one array can track two dialogs.
     * Idling after show runs the posted work, including a close decided when the dialog appears.
     */
    private VipPayDialog showVipPayDialog(boolean[] closed, int slot) {
        VipPayDialog dialog = new VipPayDialog(activity);
        dialog.setListener(new VipPayDialog.PayDialogListener() {
            @Override
            public void onCancel() {
                closed[slot] = true;
            }

            @Override
            public void onPaid() {
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Shows a popup whose dismissal marks closed[slot], then plays its entrance with playPopup.
     */
    private PrivateSpaceDialog showPopup(boolean[] closed, int slot) {
        PrivateSpaceDialog dialog = new PrivateSpaceDialog(activity);
        dialog.setListener(new PrivateSpaceDialog.PopupCallback() {
            @Override
            public void onPopupFinished() {
            }

            @Override
            public void onPopupDismissed() {
                closed[slot] = true;
            }
        });
        dialog.show();
        playPopup(dialog);
        return dialog;
    }
}
