/*
 * Walks the app's start in a Robolectric test. It starts a local backend, opens the welcome
 * screen, follows each intent a screen records into the next activity, and asserts the target
 * class at each step. shot draws each screen into a PNG, drawing a dialog's own window over the
 * activity's. The fixed qualifiers give every run the same 360x640dp xhdpi screen, so the images
 * always have the same size.
 */
package com.cy.privatespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start: welcome -> privacy agreement -> main tabs, following the app's own intents, with a PNG of
 * each screen in target/screens/. README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherChainReachesMainWithBothTabs() throws Exception {
        // Started first so that requests the screens make on creation reach a server.
        BackendServer.start();
        WelcomeStartActivity welcome = Robolectric.buildActivity(WelcomeStartActivity.class).setup().get();
        // Runs the tasks posted to the main looper, such as delayed UI work, before anything is
        // checked or drawn.
        idle();
        shot(welcome, null, "welcome");
        welcome.findViewById(R.id.tv_open_video).performClick();
        // Robolectric records started activities instead of launching them; this pops the one the
        // click started.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Built with the recorded intent, so the next screen gets the same extras.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        idle();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        shot(privacy, agreement, "privacy");
        agreement.findViewById(R.id.btn_return).performClick();
        idle();
        next = shadowOf(privacy).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // visible() attaches the window, so views are laid out and have a size to draw.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle();
        assertTrue(main.homeFragment.isVisible());
        assertNotNull(main.findViewById(R.id.functionList));
        shot(main, null, "main");
        main.tabMine.performClick();
        idle();
        Fragment mine = main.mineFragment;
        assertTrue(mine.isVisible());
        assertTrue(main.homeFragment.isHidden());
        shot(main, null, "mine");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void shot(Activity activity, Dialog dialog, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog: e.g. on a 720x1280 screen (360x640dp at xhdpi's 2x), a
            // 600-pixel-wide dialog is shifted right by 60.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File out = new File("target/screens/" + name + ".png");
        // Makes target/screens on the first run; mkdirs does nothing when the folder already
        // exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
