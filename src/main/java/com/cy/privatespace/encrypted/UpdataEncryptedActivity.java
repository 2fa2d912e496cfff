/*
 * Shows the password-protection page with one status line that reads whether an e-mail is bound.
 */
package com.cy.privatespace.encrypted;

import android.os.Bundle;
import android.widget.TextView;

import com.cy.privatespace.R;
import com.cy.privatespace.RootActivity;

import unnamed.UserManager;

/**
 * The password protection: the app password is recovered through the bound e-mail, so this page
 * says whether one is bound.
 */
public class UpdataEncryptedActivity extends RootActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_encrypted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.encrypted_title);
        initTitleBar();
        TextView status = findViewById(R.id.encrypted_status);
        // Read once in onCreate; if the binding changes while this page is open, the text stays as
        // it was until the activity is created again.
        status.setText(UserManager.isEmailBound() ? R.string.encrypted_on : R.string.encrypted_off);
    }
}
