/*
 * Drives one e-mail form for its subclasses: onCreate fills the title and button from the abstract
 * getters and wires the button to submit. submit checks the address, asks the subclass for a task,
 * shows a non-cancellable loading dialog and runs the task's execute on a new thread. The result
 * is handed back to the UI thread, where the base closes the dialog only on failure; on success
 * the task's onSucceeded has to close it through dismissLoading.
 */
package com.cy.privatespace.forgetpwd;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cy.privatespace.R;
import com.cy.privatespace.RootActivity;

import unnamed.BackgroundTask;

/**
 * An e-mail form: the subclass gives the title, the button text and the task, which runs off the
 * UI thread behind a loading dialog; then onSucceeded() or onFailed() runs on the UI thread.
 */
public abstract class BaseEmailActivity extends RootActivity {
    public EditText emailEdit;
    public Button submitButton;
    public ProgressDialog loadingDialog;

    public abstract String getTitleText();

    public abstract BackgroundTask createTask(String email);

    public abstract String getButtonText();

    @Override
    public int getLayoutId() {
        return R.layout.activity_email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitleText());
        initTitleBar();
        emailEdit = findViewById(R.id.email_edit);
        submitButton = findViewById(R.id.email_submit);
        submitButton.setText(getButtonText());
        submitButton.setOnClickListener(v -> submit());
    }

    public void submit() {
        // Surrounding spaces are dropped before the check; an empty or malformed address only
        // shows a toast and starts nothing.
        String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        final BackgroundTask task = createTask(email);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        // Not cancellable, so the user cannot leave the dialog while the worker thread is still
        // running the task.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // execute runs on this plain thread, so it may block; onSucceeded and onFailed are posted
        // back to the UI thread.
        new Thread(() -> {
            final boolean ok = task.execute();
            runOnUiThread(() -> {
                if (ok) {
                    task.onSucceeded();
                } else {
                    // The base closes the dialog only on this branch; the boolean each callback
                    // returns is ignored.
                    dismissLoading();
                    task.onFailed();
                }
            });
        }).start();
    }

    /**
     * Delegates to RootActivity's closeDialog with the dialog made by the latest submit.
     */
    public void dismissLoading() {
        closeDialog(this, loadingDialog);
    }
}
