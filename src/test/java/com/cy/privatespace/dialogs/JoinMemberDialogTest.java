/*
 * Walks through the join dialog that AdGateManager shows to a non-member. It covers plan prices
 * from the backend goods, plan and payment-method selection, the red-packet popup that plays on
 * first show, and the price roll its close triggers. It also covers the login-before-pay rule, an
 * unpaid payment, and the second-chance dialog behind the back button. The static helpers at the
 * end are shared with DialogRulesTest: openJoinDialog opens the gate and waits for the dialog,
 * find picks the newest showing dialog of a type, waitUntil polls in real time, and click drains
 * the main looper after each click.
 */
package com.cy.privatespace.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cy.privatespace.PastResumeGate;
import com.cy.privatespace.MainActivity;
import com.cy.privatespace.PrivateSpaceApplication;
import com.cy.privatespace.R;
import com.cy.privatespace.view.DialogJoinMember;
import com.cy.privatespace.view.LoginDialog;
import com.cy.privatespace.view.VipPayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import unnamed.AdGateManager;
import unnamed.AppPrefs;
import unnamed.PrivateSpaceDialog;
import unnamed.UserInfo;

/** The join dialog as the membership gate shows it (goods from the backend stand-in). */
@RunWith(RobolectricTestRunner.class)
public class JoinMemberDialogTest {
    MainActivity activity;
    /**
     * Set by the gate listener that openJoinDialog installs: index 0 on onAdFinished and index 1
     * on onCancel.
     */
    final boolean[] gate = new boolean[2]; // [passed, cancelled]

    @Before
    public void setUp() {
        BackendServer.start();
        activity = PastResumeGate.openMain(null).get();
    }

    @Test
    public void goodsFillPlansPopupCountsDownAndPayNowEndsUnpaid() throws Exception {
        DialogJoinMember djm = openJoinDialog(activity, gate);
        // goods.json: item 0 = 68.5/198, item 1 = 18/30, item 2 = 38/90; plan 3 (item 0) is preselected
        assertEquals("18.0", djm.planOnePrice.getText().toString());
        assertEquals("0.60元/天", djm.planOneDaily.getText().toString());
        assertEquals("38.0", djm.planTwoPrice.getText().toString());
        assertEquals("0.11元/天", djm.planTwoDaily.getText().toString());
        // The preselected plan 3 shows item 0's discount: 198 - 68.5 = 129.5.
        assertEquals("已优惠129.5元", djm.discountText.getText().toString());
        assertEquals(19, djm.priceRoll.currentNumber);
        // the comments list shows DeviceUtils.getCommentList
        assertEquals(4, djm.commentList.getAdapter().getItemCount());
        TextView firstName = djm.commentList.getChildAt(0).findViewById(R.id.comment_ava_nic);
        assertFalse(firstName.getText().toString().isEmpty());

        // Selecting plan one moves the highlight: its title turns white, plan three's title
        // returns to EEEEEE, and the discount becomes 30 - 18 = 12.0.
        click(djm.planOneLayout);
        assertEquals("已优惠12.0元", djm.discountText.getText().toString());
        assertEquals(color(R.color.white), djm.planOneTitle.getCurrentTextColor());
        assertEquals(color(R.color.EEEEEE), djm.planThreeTitle.getCurrentTextColor());
        // The two payment-method checks are exclusive.
        click(djm.alipayLayout);
        assertTrue(djm.alipayCheck.isChecked());
        assertFalse(djm.wechatCheck.isChecked());

        // first show: the red-packet popup plays, stores its 24-hour deadline and counts down
        PrivateSpaceDialog psd = (PrivateSpaceDialog) ShadowDialog.getLatestDialog();
        playPopup(psd);
        assertEquals(View.VISIBLE, psd.closeLayout.getVisibility());
        long left = AppPrefs.getRedPacketCountdownTime(activity) - System.currentTimeMillis();
        assertTrue(left > 23 * 3600000L && left <= 24 * 3600000L);
        String shown = psd.expireText.getText().toString();
        assertTrue(shown, shown.matches("23:59:\\d+ 过期"));
        // The stored deadline is wall-clock time, so a real second must pass, besides idling the
        // looper, before the shown text changes.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(shown, psd.expireText.getText().toString());
        // closing it stores the pay-money flag and rolls the price down to priceRollTarget (68.5 -> 6)
        click(psd.clickIcon);
        // Four seconds of looper time let the closing and the roll finish before the final offset
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(psd.isShowing());
        assertTrue(AppPrefs.getPayMoneyTimes(activity));
        assertEquals(6, PrivateSpaceApplication.priceRollTarget);
        assertEquals(djm.priceRoll.offsetOf(6), djm.priceRoll.offsetY);

        // a new user with a local login record is asked to log in first
        click(djm.payNowButton);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // without it, pay goes to PaymentHelper: the billing stand-in answers unpaid
        AppPrefs.setMemberLoginLocalRecord(activity, false);
        // The order and event counts are taken before the click, so the test looks for exactly one
        // new order and a new event, whatever earlier tests left in BackendServer.
        int orders = BackendServer.orders.size();
        int pending = Collections.frequency(BackendServer.events, "new_user_pay_2");
        Thread.sleep(510); // the pay button's click throttle
        click(djm.payNowButton);
        // The payment answer arrives off the main thread, so waitUntil polls for the event.
        waitUntil(() -> Collections.frequency(BackendServer.events, "new_user_pay_2") > pending);
        assertEquals(orders + 1, BackendServer.orders.size());
        // The payment ends unpaid: the VIP expiry stays in the past, the dialog stays up, and the
        // gate never reports passing.
        assertTrue(new UserInfo(activity).getVipExpireTime() < System.currentTimeMillis());
        assertTrue(djm.isShowing());
        assertFalse(gate[0]);

        // back offers the second-chance dialog
        click(activity, djm, R.id.backBtn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipPayDialog);
    }

    // ---- shared by the dialog tests ----

    /** Opens the gate for a non-member (type 5) and waits for the join dialog it shows. */
    static DialogJoinMember openJoinDialog(Activity activity, boolean[] gate) {
        AdGateManager.getInstance().showJoinDialog(activity, 5, new AdGateManager.AdFlowListener() {
            @Override
            public void onAdFinished() {
                gate[0] = true;
            }

            @Override
            public void onCancel() {
                gate[1] = true;
            }
        });
        // The dialog appears asynchronously, so it is polled for before it is returned.
        waitUntil(() -> find(DialogJoinMember.class) != null);
        return find(DialogJoinMember.class);
    }

    /** Robolectric gives a dialog no window focus; the popup plays on focus, as on a device. */
    static void playPopup(PrivateSpaceDialog psd) {
        psd.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        // Sixteen seconds of looper time cover the whole entrance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
    }

    static <T extends Dialog> T find(Class<T> type) {
        // Keeps the last showing match, which is the most recently shown one. It returns null when
        // none is showing.
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        return found;
    }

    static void waitUntil(BooleanSupplier condition) {
        // Runs up to 200 rounds of idle plus a 25 ms sleep, about five seconds, so background
        // threads get real time to post back. The condition is checked once more after a final
        // idle and fails the test if it is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static void click(View view) {
        // Idling after the click runs whatever the click posted, so the caller sees its effects at
        // once.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, Dialog dialog, int id) {
        // Looks the view up in the dialog by id and clicks it.
        click(dialog.findViewById(id));
    }

    /**
     * Reads a color resource to compare with a TextView's current text color.
     */
    int color(int id) {
        return activity.getResources().getColor(id);
    }
}
