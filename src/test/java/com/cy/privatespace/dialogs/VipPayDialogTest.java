/*
 * Drives the second-chance dialog that the join dialog's back button opens, on a channel forced
 * into the package's manifest metadata. It checks the dialog's countdown, its price options and
 * payment-method selection, the agreement step before paying, and closing. setUp starts the
 * backend, opens the main screen past its resume gate, sets the channel and marks the popup as
 * seen, all before the test opens any dialog. The countdown deadline is kept in AppPrefs, so the
 * final step can reopen the dialog and compare the stored value.
 */
package com.cy.privatespace.dialogs;

import static com.cy.privatespace.dialogs.JoinMemberDialogTest.click;
import static com.cy.privatespace.dialogs.JoinMemberDialogTest.find;
import static com.cy.privatespace.dialogs.JoinMemberDialogTest.openJoinDialog;
import static com.cy.privatespace.dialogs.JoinMemberDialogTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import com.cy.privatespace.PastResumeGate;
import com.cy.privatespace.MainActivity;
import com.cy.privatespace.R;
import com.cy.privatespace.view.AgreementDialog;
import com.cy.privatespace.view.DialogJoinMember;
import com.cy.privatespace.view.LoginDialog;
import com.cy.privatespace.view.VipPayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import unnamed.AppPrefs;

/** The second-chance dialog that back on the join dialog opens, on the huawei channel. */
@RunWith(RobolectricTestRunner.class)
public class VipPayDialogTest {
    MainActivity activity;
    /**
     * Handed to JoinMemberDialogTest's openJoinDialog. After the close, the test expects slot 1 to
     * be set and slot 0 to be clear, which is the non-member outcome.
     */
    final boolean[] gate = new boolean[2];

    @Before
    public void setUp() {
        BackendServer.start();
        activity = PastResumeGate.openMain(null).get();
        PackageManager pm = activity.getPackageManager();
        // Written into the shadow package info after the activity exists, so only code that reads
        // the metadata later sees the channel, such as the dialogs opened in the test.
        shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "huawei");
        AppPrefs.setPayMoneyTimes(activity, true); // the red-packet popup was seen before
    }

    @Test
    public void tenMinuteDeadlineOptionsHuaweiAgreementAndClose() throws Exception {
        DialogJoinMember djm = openJoinDialog(activity, gate);
        click(djm.findViewById(R.id.backBtn));
        VipPayDialog vpd = find(VipPayDialog.class);
        // The deadline is an absolute time in milliseconds. Right after opening, the time left
        // must fall in the range above nine minutes and up to ten.
        long deadline = AppPrefs.getCountdownTime(activity);
        long left = deadline - System.currentTimeMillis();
        assertTrue(left > 9 * 60000L && left <= 10 * 60000L);
        // The display truncates: about 599,900 ms left shows as hour 0 and minute 9, not 10.
        assertEquals("0", vpd.hourText.getText().toString());
        assertEquals("9", vpd.minuteText.getText().toString());

        assertEquals("¥68.5", vpd.option3PriceText.getText().toString());
        assertEquals("¥18.0", vpd.option1PriceText.getText().toString());
        assertEquals("¥38.0", vpd.option2PriceText.getText().toString());
        assertEquals("超级特惠：¥68.5", vpd.specialPriceText.getText().toString());
        // Picking the second option recolours the prices: the pick takes the theme colour and
        // option 3 turns black, and the discount line updates.
        click(vpd.option2Layout);
        assertEquals("已优惠52.0元", vpd.discountText.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.app_theme), vpd.option2PriceText.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.black), vpd.option3PriceText.getCurrentTextColor());
        // The two payment-method boxes exclude each other, so ticking alipay leaves wechat
        // unticked.
        click(vpd.alipayLayout);
        assertTrue(vpd.alipayCheckBox.isChecked());
        assertFalse(vpd.wechatCheckBox.isChecked());

        // huawei: pay waits for the agreement box; agreeing ticks it and pays again (login first)
        assertEquals(View.VISIBLE, vpd.huaweiCheckBox.getVisibility());
        // With the agreement box unticked, pay opens an AgreementDialog instead of paying, and the
        // box stays unticked until the user confirms.
        click(vpd.payButton);
        AgreementDialog agreement = (AgreementDialog) ShadowDialog.getLatestDialog();
        assertFalse(vpd.huaweiCheckBox.isChecked());
        Thread.sleep(510); // reading the agreement outlasts the pay button's click throttle
        // Confirming ticks the box and retries the payment. With no signed-in user the retry opens
        // a LoginDialog, which is dismissed so it does not cover the close step.
        click(agreement.findViewById(R.id.btn_return));
        assertTrue(vpd.huaweiCheckBox.isChecked());
        LoginDialog login = find(LoginDialog.class);
        assertTrue(login != null);
        login.dismiss();

        // close: the join dialog closes too and the gate, for a non-member, does not pass
        int events = BackendServer.events.size();
        // The event count taken just above limits the wait below to events reported after this
        // click.
        click(vpd.closeButton);
        assertFalse(vpd.isShowing());
        assertFalse(djm.isShowing());
        assertTrue(gate[1]);
        assertFalse(gate[0]);
        // Polled rather than asserted at once, because the backend records the event
        // asynchronously.
        waitUntil(() -> BackendServer.events.subList(events, BackendServer.events.size()).contains("no_vip_user_behave_2"));

        // a reopened dialog continues the same deadline
        new VipPayDialog(activity).show();
        // Showing a new dialog must not restart the countdown: the stored deadline is unchanged.
        assertEquals(deadline, AppPrefs.getCountdownTime(activity));
    }
}
