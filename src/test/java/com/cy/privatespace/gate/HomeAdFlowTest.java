/*
 * Checks Home's ad and resume flows against the local backend. It covers the single ad run by the
 * change-icon function and its tap throttle, the join dialog the resume gate shows at start and on
 * return to the foreground, and the startup review check that decides whether the compatibility
 * toggle shows. PrivateSpaceApplication's static lastResumeTime and skipResumeCheck carry state
 * across tests, so the latter is reset after each one. Ads are recognised as plain Dialog
 * instances, and waits mix looper idling with short sleeps because backend answers arrive on other
 * threads.
 */
package com.cy.privatespace.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import unnamed.AppPrefs;
import unnamed.LoadingDialog;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeAdFlowTest extends GateTestSupport {

    @After
    public void noResumeCheck() {
        // Static and set true once a member resumes; without this reset, the next test would start
        // already past the gate.
        PrivateSpaceApplication.skipResumeCheck = false;
    }

    /** The placeholder ad AdLoader shows, if one is up. */
    private static Dialog shownAd() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Exact class match, so Dialog subclasses such as LoadingDialog or the join dialog are
            // not taken for the ad.
            if (d.getClass() == Dialog.class && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /** Half a second of backend answers, run on the main looper as they arrive. */
    private static void idleForAnAnswer() throws InterruptedException {
        // 25 rounds of 20 ms, about half a second, each followed by an idle so answers run as they
        // arrive.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** "更换图标" shows on the app's channel and runs one ad next to the icon dialog; the ad's close stamps lastResumeTime and uncovers Home; a quick second tap is dropped. */
    @Test
    public void changeIconShowsOneAdAndStampsResumeTimeOnClose() throws InterruptedException {
        MainActivity main = startMain();
        // Zeroed so the later check proves that the ad's close set it.
        PrivateSpaceApplication.lastResumeTime = 0;
        RecyclerView functions = main.findViewById(R.id.functionList);
        // Position 0 must already be laid out; findViewHolderForAdapterPosition returns null for
        // an unbound position.
        View changeIcon = functions.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("更换图标", ((TextView) changeIcon.findViewById(R.id.function_name)).getText().toString());

        changeIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = shownAd();
        assertNotNull(ad);
        assertNotNull(shown(LoadingDialog.class));
        assertEquals(0, PrivateSpaceApplication.lastResumeTime);
        // Three seconds of looper time let the placeholder ad close itself and take the loading
        // dialog with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ad.isShowing());
        assertNull(shown(LoadingDialog.class));
        assertTrue(PrivateSpaceApplication.lastResumeTime > 0);

        // The first tap was long enough ago: the next one passes, and a tap right after it is dropped.
        Thread.sleep(600);
        changeIcon.performClick();
        // Dialog count after the tap that passed; the dropped second tap must leave it unchanged.
        int dialogs = ShadowDialog.getShownDialogs().size();
        changeIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNotNull(shownAd());
    }

    /** The app's start arms the resume gate: a non-member gets the join dialog (type 9) once, its cancel ends in the follow-up ad; back in the foreground it shows once more, for a member not. */
    @Test
    public void resumeGateOnceAndCancelEndsInFollowUp() throws InterruptedException {
        BackendServer.start();
        // setup() runs create, start and resume, so the app's own start arms the gate without
        // PastResumeGate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        DialogJoinMember dialog = waitForDialog(DialogJoinMember.class);
        assertEquals(9, dialog.fromType);
        assertFalse(PrivateSpaceApplication.skipResumeCheck);

        dialog.findViewById(R.id.backBtn).performClick();
        // Closing the second-chance dialog cancels the join flow, which then goes on to the
        // follow-up ad.
        shown(VipPayDialog.class).findViewById(R.id.close_iv).performClick();
        waitFor(() -> shownAd() != null);
        // A pause and resume without stop does not count as a return to the foreground, so no join
        // dialog may appear.
        controller.pause().resume();
        idleForAnAnswer(); // a goods list answer, were one asked for
        assertNull(shown(DialogJoinMember.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_vip_badge).getVisibility());

        // The full stop and restart is what shows the join dialog a second time.
        controller.pause().stop().restart().resume(); // back in the foreground
        DialogJoinMember again = waitForDialog(DialogJoinMember.class);
        assertEquals(9, again.fromType);
        again.dismiss();

        // An expiry one hour ahead makes the stored user a member for the next resume.
        writeUserInfo(main, System.currentTimeMillis() + 3600000L);
        controller.pause().stop().restart().resume();
        // For a member, the resume sets skipResumeCheck and hides the VIP badge.
        assertTrue(PrivateSpaceApplication.skipResumeCheck);
        assertEquals(View.GONE, main.findViewById(R.id.iv_vip_badge).getVisibility());
    }

    /** At start the app asks the backend whether its version passed review; only a yes shows Home's compatibility toggle. */
    @Test
    public void startAsksTheBackendWhetherThisVersionIsReviewed() throws InterruptedException {
        BackendServer.start();
        PrivateSpaceApplication app = PrivateSpaceApplication.instance;
        // Removed so the backend answers no for this version, and restored in finally so other
        // tests see the version as reviewed.
        BackendServer.reviewedVersions.remove("1.0.0");
        try {
            // Runs onCreate again on the live application to repeat the startup request.
            app.onCreate();
            idleForAnAnswer();
            assertFalse(AppPrefs.isReviewed(app));
            assertEquals(View.GONE, startMain().findViewById(R.id.compatModeLayout).getVisibility());
        } finally {
            BackendServer.reviewedVersions.add("1.0.0");
        }
        app.onCreate();
        // Polled, because the yes answer is stored from a background thread.
        waitFor(() -> AppPrefs.isReviewed(app));
        assertEquals(View.VISIBLE, startMain().findViewById(R.id.compatModeLayout).getVisibility());
    }
}
