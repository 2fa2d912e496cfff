/*
 * Reads a new password and its confirmation. When both are non-empty and equal after trimming, it
 * stores the password through UserManager and closes. The save button calls the overridable save,
 * so a subclass's save runs in its place.
 */
package com.cy.privatespace;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import unnamed.UserManager;

/**
 * Sets the app password (extra "setpwd": first setting); it is kept in the user table.
 */
public class SetPwdActivity extends RootActivity {
    public EditText pwdEdit;
    public EditText confirmEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "setpwd" extra only picks the title, setting or resetting; saving works the same
        // either way.
        setTitle(getIntent().getBooleanExtra("setpwd", false) ? R.string.set_pwd_title : R.string.reset_pwd_title);
        initTitleBar();
        pwdEdit = findViewById(R.id.pwd_new);
        confirmEdit = findViewById(R.id.pwd_confirm);
        findViewById(R.id.pwd_save).setOnClickListener(v -> save());
    }

    public void save() {
        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.pwd_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The confirmation is trimmed as well, so "abc " and "abc" count as equal.
        if (!pwd.equals(confirmEdit.getText().toString().trim())) {
            Toast.makeText(this, R.string.pwd_mismatch, Toast.LENGTH_SHORT).show();
            return;
        }
        UserManager.setPassword(pwd);
        Toast.makeText(this, R.string.pwd_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
