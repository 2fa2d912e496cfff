/*
 * Supplies the title, button text and work for the email-signing screen that BaseEmailActivity
 * drives, where createTask wraps the entered address in a SignEmailTask. The task's execute sends
 * the address with the device ID, Android ID and model through the application delegate, and
 * UserManager.parseSignResult judges the reply. onFailed and onSucceeded then report the outcome.
 * execute writes the activity's failureMessage and onFailed reads it back. Success ends in a
 * dialog whose dismissal finishes the activity.
 */
package com.cy.privatespace.forgetpwd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.cy.privatespace.PrivateSpaceApplication;
import com.cy.privatespace.R;

import unnamed.AppInfoUtils;
import unnamed.BackgroundTask;
import unnamed.UserCodeUtils;
import unnamed.UserManager;

public class SignEmailActivity extends BaseEmailActivity {

    /**
     * Holds the failure text that SignEmailTask.execute last chose; onFailed reads it through
     * getFailureMessage.
     */
    public String failureMessage;

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.sign_email_title);
    }

    @Override
    public BackgroundTask createTask(String email) {
        return new SignEmailTask(email, this);
    }

    @Override
    public String getButtonText() {
        return getResources().getString(R.string.sign_email_button);
    }

    /**
     * The OK button has no action of its own; closing the dialog by any means fires the dismiss
     * listener, which is attached to the dialog returned by show() and finishes the activity.
     */
    public final void showResultDialog() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.sign_email_result))
                .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SignEmailActivity.this.finish();
            }
        });
    }

    public class SignEmailTask implements BackgroundTask {

        public String email;
        public Context context;
        public String deviceId;
        public String androidId;
        public String model;

        public SignEmailTask(String email, Context context) {
            this.email = email;
            this.context = context;
        }

        @Override
        public boolean execute() {
            // The generic failure text is set first, so every false return below that picks no
            // text of its own still has something to report, such as a null reply or one the
            // parser rejects.
            setFailureMessage(SignEmailActivity.this, getString(R.string.sign_email_failed));
            deviceId = AppInfoUtils.getDeviceId(context);// 取得DEVICE_ID
            androidId = UserCodeUtils.getAndroidId(context);// 取得ANDROID_ID
            model = Build.MODEL;
            // An account that is already signed stops here before any request is sent, and the
            // generic text is replaced with the already-signed message.
            if (UserManager.isSigned()) {
                setFailureMessage(SignEmailActivity.this, context.getString(R.string.sign_email_already));
                return false;
            }
            String result = PrivateSpaceApplication.instance.appDelegate
                    .signEmail(email, deviceId, androidId, model);
            // A null reply counts as failure and keeps the generic text; otherwise parseSignResult
            // alone decides success.
            if (result != null) {
                return UserManager.parseSignResult(result);
            }
            return false;
        }

        @Override
        public boolean onFailed() {
            UserCodeUtils.showMessage(context, getFailureMessage(SignEmailActivity.this));
            return false;
        }

        @Override
        public boolean onSucceeded() {
            dismissLoading();
            showResultDialog();
            return false;
        }

    }

    public static String getFailureMessage(SignEmailActivity signEmailActivity) {
        return signEmailActivity.failureMessage;
    }

    public static String setFailureMessage(SignEmailActivity signEmailActivity, String failureMessage) {
        signEmailActivity.failureMessage = failureMessage;
        return failureMessage;
    }

    public static void showResultDialogFor(SignEmailActivity signEmailActivity) {
        signEmailActivity.showResultDialog();
    }
}
