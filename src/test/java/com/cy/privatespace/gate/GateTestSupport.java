/*
 * Gives the gate tests one way to start the backend and main screen, and to wait for asynchronous
 * results by repeatedly draining the main looper. It also looks up visible dialogs by type, fakes
 * a signed-in user, and counts how an ad flow ended. Waiting combines a ten-second wall-clock
 * limit with 20 ms sleeps, so background answers can land between idles.
 */
package com.cy.privatespace.gate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.cy.privatespace.PastResumeGate;
import com.cy.privatespace.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import unnamed.AdGateManager;
import unnamed.AppPrefs;

/** What the gate tests share: the backend, the app's main screen, waiting, and a recording listener. */
abstract class GateTestSupport {

    static MainActivity startMain() {
        BackendServer.start();
        return PastResumeGate.openMain(null).get();
    }

    /** Runs the main looper until cond holds; the backend answers on OkHttp's threads. */
    static void waitFor(BooleanSupplier cond) {
        // Each pass idles first, so a condition that is already true returns without sleeping;
        // after ten seconds it fails with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = (T) d;
            }
        }
        return found;
    }

    static <T extends Dialog> T waitForDialog(Class<T> type) {
        // Looks the dialog up again after waiting, because the lambda's result is not kept.
        waitFor(() -> shown(type) != null);
        return shown(type);
    }

    /** The user info as a sign-in writes it; an expiry in the future makes a member. */
    static void writeUserInfo(Activity activity, long expiry) {
        // The expiry goes in as epoch milliseconds inside a string field. A past value writes a
        // non-member with the same phone number.
        AppPrefs.setTheUserInfo(activity, "{\"mobilePhone\":\"13800000000\",\"memberType\":\"1\",\"memberExpireTime\":\"" + expiry + "\"}");
    }

    /**
     * Counts rather than flags, so a test can tell one callback from two, for example
     * member.finished reaching 2.
     */
    static class Outcome implements AdGateManager.AdFlowListener {
        int finished;
        int cancelled;

        @Override
        public void onAdFinished() {
            finished++;
        }

        @Override
        public void onCancel() {
            cancelled++;
        }
    }
}
