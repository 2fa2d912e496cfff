/*
 * Puts an old-password check in front of SetPwdActivity's save. The parent's onCreate still finds
 * the new and confirm fields and the save button, but in this screen's own layout, so that layout
 * must hold those views as well as pwd_old.
 */
package com.cy.privatespace;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import unnamed.UserManager;

/**
 * Changes the app password: the old one must match the stored one, then the new one is set as on SetPwdActivity.
 */
public class ChangePwdActivity extends SetPwdActivity {
    public EditText oldEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the title the parent chose from the "setpwd" extra; initTitleBar runs again to
        // copy it into the title bar.
        setTitle(R.string.change_pwd_title);
        initTitleBar();
        oldEdit = findViewById(R.id.pwd_old);
    }

    @Override
    public void save() {
        String old = oldEdit.getText().toString().trim();
        // The trimmed input is compared with the text form of the stored password; on a mismatch
        // nothing is saved and the screen stays open.
        if (!old.equals(String.valueOf(UserManager.getPassword()))) {
            Toast.makeText(this, R.string.pwd_old_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        super.save();
    }
}
