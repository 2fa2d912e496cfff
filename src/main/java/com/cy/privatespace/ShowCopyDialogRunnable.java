/*
 * Shows the activity's loading dialog with a copying message on the UI thread; the handler's
 * result message 102 dismisses it.
 */
package com.cy.privatespace;

public class ShowCopyDialogRunnable implements Runnable {

    public final CopyAppRunnable runnable;

    public ShowCopyDialogRunnable(CopyAppRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.callback.activity.showLoadingDialog(runnable.callback.activity, "复制应用中，请稍候");
    }

}
