package com.cy.privatespace.dialogs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.cy.privatespace.MainActivity;
import com.cy.privatespace.view.DialogJoinMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import unnamed.AdGateManager;
import unnamed.AppPrefs;
import unnamed.PrivateSpaceDialog;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        BackendServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("dialogs at start: " + ShadowDialog.getShownDialogs());
        AdGateManager.getInstance().showJoinDialog(activity, 5, new AdGateManager.AdFlowListener() {
            public void onAdFinished() { System.out.println("PASS"); }
            public void onCancel() { System.out.println("CANCEL"); }
        });
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof PrivateSpaceDialog) break;
            Thread.sleep(30);
        }
        System.out.println("dialogs: " + ShadowDialog.getShownDialogs());
        DialogJoinMember djm = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DialogJoinMember) djm = (DialogJoinMember) d;
        System.out.println("plan1=" + djm.planOnePrice.getText() + " daily=" + djm.planOneDaily.getText() + " plan2=" + djm.planTwoPrice.getText() + " " + djm.planTwoDaily.getText() + " disc=" + djm.discountText.getText() + " roll=" + djm.priceRoll.currentNumber + " w=" + djm.priceRoll.getWidth());
        System.out.println("comments: " + djm.commentList.getAdapter().getItemCount() + " children=" + djm.commentList.getChildCount());
        PrivateSpaceDialog psd = (PrivateSpaceDialog) ShadowDialog.getLatestDialog();
        System.out.println("psd focus=" + psd.getWindow().getDecorView().hasWindowFocus() + " bubble=" + psd.bubbleLayout.getVisibility());
        psd.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        System.out.println("after 16s bubble=" + psd.bubbleLayout.getVisibility() + " close=" + psd.closeLayout.getVisibility() + " deadline=" + (AppPrefs.getRedPacketCountdownTime(activity) - System.currentTimeMillis()) + " expire=" + psd.expireText.getText());
        psd.clickIcon.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("psd showing=" + psd.isShowing() + " flag=" + AppPrefs.getPayMoneyTimes(activity) + " roll=" + djm.priceRoll.currentNumber);
    }
}
