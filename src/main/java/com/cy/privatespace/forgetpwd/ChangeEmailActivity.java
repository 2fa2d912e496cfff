/*
 * Supplies BaseEmailActivity with a title, an OK button label and a task that registers the typed
 * address with the backend. The task's execute runs on the base's worker thread and succeeds only
 * when the backend answers and UserManager.parseSignResult accepts the answer; the page then
 * closes, while on failure it stays open for another try.
 */
package com.cy.privatespace.forgetpwd;

import android.os.Build;
import android.widget.Toast;

import com.cy.privatespace.PrivateSpaceApplication;
import com.cy.privatespace.R;

import unnamed.AppInfoUtils;
import unnamed.BackgroundTask;
import unnamed.UserCodeUtils;
import unnamed.UserManager;

/**
 * Replaces the bound e-mail: the backend binds the new address and it replaces the stored one.
 */
public class ChangeEmailActivity extends BaseEmailActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.change_email);
    }

    @Override
    public String getButtonText() {
        return getString(R.string.dialog_ok);
    }

    @Override
    public BackgroundTask createTask(final String email) {
        return new BackgroundTask() {
            @Override
            public boolean execute() {
                // Sends the address together with the device id, the Android id and the device
                // model.
                String result = PrivateSpaceApplication.instance.appDelegate.signEmail(email,
                        AppInfoUtils.getDeviceId(ChangeEmailActivity.this),
                        UserCodeUtils.getAndroidId(ChangeEmailActivity.this), Build.MODEL);
                return result != null && UserManager.parseSignResult(result);
            }

            @Override
            public boolean onFailed() {
                // The base has already closed the loading dialog before this runs.
                UserCodeUtils.showMessage(ChangeEmailActivity.this, getString(R.string.sign_email_failed));
                return false;
            }

            @Override
            public boolean onSucceeded() {
                // On success the base leaves the dialog open, so it is closed here before
                // finishing.
                dismissLoading();
                Toast.makeText(ChangeEmailActivity.this, getString(R.string.change_email_done), Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
        };
    }
}
