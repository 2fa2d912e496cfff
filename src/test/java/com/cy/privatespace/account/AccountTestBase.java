/*
 * Shared base for the account tests: before each test it starts BackendServer, grants the required
 * permissions and writes a logged-out user, and its helpers open MainActivity past the resume
 * gate, switch to the Mine tab, tap views and run the main looper. mainController is kept by
 * openMine and reused by resumeMain, so resumeMain needs openMine to have run first. waitFor and
 * waitForToast poll while running the looper, since backend answers come back on other threads and
 * reach the screens through the main looper.
 */
package com.cy.privatespace.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cy.privatespace.PastResumeGate;
import com.cy.privatespace.MainActivity;
import com.cy.privatespace.R;
import com.cy.privatespace.fragment.MineFragment;
import com.cy.privatespace.view.LoginDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import unnamed.AppPrefs;
import unnamed.PermissionConstants;

/** Shared set-up: the backend stand-in, granted storage permissions, the Mine tab of MainActivity. */
abstract class AccountTestBase {
    /**
     * The logged-out user info, with memberType and memberExpireTime written as strings; tests
     * compare the stored value with it to show that nothing was written.
     */
    static final String LOGGED_OUT = "{\"mobilePhone\":\"\",\"memberType\":\"4\",\"memberExpireTime\":\"0\"}";
    Application app;

    @Before
    public void setUpAccount() {
        // The backend is started before any screen opens, so the first requests of the app reach
        // it.
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionConstants.REQUIRED);
        AppPrefs.setTheUserInfo(app, LOGGED_OUT);
    }

    ActivityController<MainActivity> mainController;

    MineFragment openMine() {
        mainController = PastResumeGate.openMain(null);
        MainActivity main = mainController.get();
        // Switching to the Mine tab takes a click and a looper run before mineFragment has a view
        // to search.
        main.findViewById(R.id.tab_mine).performClick();
        idle();
        return main.mineFragment;
    }

    /** The help icon opens LoginDialog; ClickUtils drops a second tap of it within 500 ms (another test's too). */
    static LoginDialog openLogin(MineFragment mine) {
        try {
            // Sleeping 600 ms first puts this tap past the 500 ms window of any earlier tap on the
            // icon.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        click(view(mine, R.id.icon_help));
        // pendingDialog is the LoginDialog the icon's click just showed.
        return mine.pendingDialog;
    }

    /** Back to the Mine tab from another screen: its rows are read again. */
    void resumeMain() {
        mainController.pause().resume();
        idle();
    }

    /**
     * Searches only the fragment's own view, so ids are resolved within the Mine tab.
     */
    static View view(MineFragment mine, int id) {
        return mine.getView().findViewById(id);
    }

    /**
     * Every tap is followed by a looper run, so posted work such as toasts, dialogs and started
     * activities is visible straight after click.
     */
    static void click(View v) {
        v.performClick();
        idle();
    }

    static void type(android.app.Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the backend answer: waits, running the main looper, until cond holds. */
    static void waitFor(BooleanSupplier cond) {
        // Up to 400 rounds of 10 ms sleep plus a looper run, about four seconds, then the final
        // assert fails the test if cond still does not hold.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void assertShown(boolean shown, View... views) {
        for (View v : views) {
            // The failure message carries the view id and the visibility expected.
            assertTrue(v.getId() + " shown=" + shown, (v.getVisibility() == View.VISIBLE) == shown);
        }
    }
}
