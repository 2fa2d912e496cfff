/*
 * Exercises AdGateManager against the local backend. It shows how the VIP badge, showJoinOrAd and
 * showJoinDialog send a user to the join dialog, to an ad, or straight through, and which funnel
 * events get reported. It also shows what payment answers do to the stored order id and to
 * membership. Membership comes only from the user info written by writeUserInfo; a forced paid
 * answer from PayClient changes nothing there, and that forced answer is reset after each test.
 * The helpers open a join dialog of a chosen type and close it through the second-chance dialog,
 * which is how the tests produce a cancel or a late member.
 */
package com.cy.privatespace.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.cy.privatespace.MainActivity;
import com.cy.privatespace.R;
import com.cy.privatespace.promotion.SPUtils;
import com.cy.privatespace.view.DialogJoinMember;
import com.cy.privatespace.view.VipPayDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import billing.PayClient;
import unnamed.AdGateManager;
import unnamed.ApiClient;
import unnamed.AppPrefs;
import unnamed.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class MembershipGateTest extends GateTestSupport {

    @After
    public void unpaidAgain() {
        // The forced answer is static; resetting it keeps later tests on unpaid answers.
        PayClient.setAnswerPaidForTest(false);
    }

    /** Home's VIP badge opens the join dialog (type 6) with the funnel's first step; an unpaid answer reports step 2 and grants nothing. */
    @Test
    public void vipBadgeOpensJoinDialogAndUnpaidAnswerGrantsNothing() {
        MainActivity main = startMain();
        // Set before the badge is checked, so the test starts from a non-member state.
        AppPrefs.setMemberLoginLocalRecord(main, false);
        View badge = main.findViewById(R.id.iv_vip_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Event count snapshot; the waits below only scan events after it.
        int events = BackendServer.events.size();

        badge.performClick();
        DialogJoinMember dialog = waitForDialog(DialogJoinMember.class);
        assertEquals(6, dialog.fromType);
        // The first funnel step and the non-member behaviour step arrive as one comma-joined
        // event.
        waitFor(() -> BackendServer.events.subList(events, BackendServer.events.size())
                .contains("new_user_pay_1,no_vip_user_behave_1"));

        // With the default unpaid answer, paying creates an order the backend records and reports
        // step 2. The dialog stays open and no expiry is granted.
        dialog.findViewById(R.id.payNowButton).performClick();
        waitFor(() -> BackendServer.events.subList(events, BackendServer.events.size()).contains("new_user_pay_2"));
        assertTrue(BackendServer.orders.contains(SPUtils.getOrderId(main)));
        assertTrue(dialog.isShowing());
        assertTrue(new UserInfo(main).getVipExpireTime() < System.currentTimeMillis());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    /** showJoinOrAd: a non-member goes through after one ad when the caller allows one, otherwise meets the join dialog. */
    @Test
    public void showJoinOrAdPassesNonMemberAfterOneAd() {
        MainActivity main = startMain();
        Outcome withAd = new Outcome();
        // Type 2 with an ad allowed: the ad shows at once, and the listener fires only when the ad
        // closes.
        AdGateManager.getInstance().showJoinOrAd(main, 2, true, withAd);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(0, withAd.finished);
        // Three seconds of looper time let the ad close itself, giving exactly one onAdFinished
        // and no join dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ad.isShowing());
        assertEquals(1, withAd.finished);
        assertNull(shown(DialogJoinMember.class));

        Outcome noAd = new Outcome();
        // The same type without an ad opens the join dialog. The listener stays silent while the
        // dialog is up.
        AdGateManager.getInstance().showJoinOrAd(main, 2, false, noAd);
        assertEquals(2, waitForDialog(DialogJoinMember.class).fromType);
        assertEquals(0, noAd.finished + noAd.cancelled);
    }

    /** A payment that fails (the backend cannot be reached for the order) drops the stored order id. */
    @Test
    public void failedPaymentClearsStoredOrderId() {
        MainActivity main = startMain();
        AppPrefs.setMemberLoginLocalRecord(main, false);
        SPUtils.setOrderId(main, "PS-earlier");
        AdGateManager.getInstance().showJoinDialog(main, 5, new Outcome());
        DialogJoinMember dialog = waitForDialog(DialogJoinMember.class);
        // Saved and set back in finally, so later tests reach the local backend again.
        String backend = System.getProperty(ApiClient.BACKEND_PROPERTY);
        // A loopback port where nothing is expected to listen, so the order request fails.
        System.setProperty(ApiClient.BACKEND_PROPERTY, "http://127.0.0.1:1");
        try {
            dialog.findViewById(R.id.payNowButton).performClick();
            // The earlier order id must be cleared once the failure comes back.
            waitFor(() -> SPUtils.getOrderId(main).isEmpty());
        } finally {
            System.setProperty(ApiClient.BACKEND_PROPERTY, backend);
        }
    }

    /** The gate passes a member at once and a non-member only if a member when the join dialog reports back. */
    @Test
    public void gatePassesOnlyAMember() {
        MainActivity main = startMain();
        AppPrefs.setMemberLoginLocalRecord(main, false);
        long hour = 3600000L;

        // For a member, both entry points call onAdFinished straight away without showing a
        // dialog, so the count reaches 2 without any waiting.
        writeUserInfo(main, System.currentTimeMillis() + hour);
        Outcome member = new Outcome();
        AdGateManager.getInstance().showJoinDialog(main, 8, member);
        AdGateManager.getInstance().showJoinOrAd(main, 2, false, member);
        assertEquals(2, member.finished);
        assertNull(shown(DialogJoinMember.class));

        writeUserInfo(main, System.currentTimeMillis() - hour);
        Outcome declined = new Outcome();
        // A non-member who closes through the second chance gets one cancel and no finish.
        closeThroughSecondChance(openJoinDialog(main, 3, declined));
        assertEquals(0, declined.finished);
        assertEquals(1, declined.cancelled);

        // A paid answer (this test's own call) still grants no membership: the user info decides.
        PayClient.setAnswerPaidForTest(true);
        Outcome paid = new Outcome();
        // Type 9 with a forced paid answer: the dialog closes, but the listener gets a cancel
        // because the user info still holds a past expiry.
        DialogJoinMember dialog = openJoinDialog(main, 9, paid);
        dialog.findViewById(R.id.payNowButton).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(0, paid.finished);
        assertEquals(1, paid.cancelled);
        assertTrue(new UserInfo(main).getVipExpireTime() < System.currentTimeMillis());

        Outcome becameMember = new Outcome();
        DialogJoinMember last = openJoinDialog(main, 6, becameMember);
        // Written while the dialog is open. The check happens when the dialog reports back, so
        // this close counts as a finish.
        writeUserInfo(main, System.currentTimeMillis() + hour);
        closeThroughSecondChance(last);
        assertEquals(1, becameMember.finished);
        assertEquals(0, becameMember.cancelled);
    }

    private static DialogJoinMember openJoinDialog(MainActivity main, int type, Outcome outcome) {
        AdGateManager.getInstance().showJoinDialog(main, type, outcome);
        // Also matches fromType, so a join dialog of another type left from an earlier step is not
        // taken.
        waitFor(() -> shown(DialogJoinMember.class) != null && shown(DialogJoinMember.class).fromType == type);
        return shown(DialogJoinMember.class);
    }

    /** Back opens the second-chance dialog; closing it ends the join dialog. */
    private static void closeThroughSecondChance(DialogJoinMember dialog) {
        dialog.findViewById(R.id.backBtn).performClick();
        shown(VipPayDialog.class).findViewById(R.id.close_iv).performClick();
        // Runs the posted work, so the join dialog has closed before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
