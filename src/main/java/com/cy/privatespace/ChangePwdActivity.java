package com.cy.privatespace;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import unnamed.UserManager;

/**
 * Changes the app password: the old one must match the stored one.
 */
public class ChangePwdActivity extends RootActivity {
    public EditText oldEdit;
    public EditText pwdEdit;
    public EditText confirmEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.change_pwd_title);
        initTitleBar();
        oldEdit = findViewById(R.id.pwd_old);
        pwdEdit = findViewById(R.id.pwd_new);
        confirmEdit = findViewById(R.id.pwd_confirm);
        findViewById(R.id.pwd_save).setOnClickListener(v -> save());
    }

    public void save() {
        String old = oldEdit.getText().toString().trim();
        if (!old.equals(String.valueOf(UserManager.getPassword()))) {
            Toast.makeText(this, R.string.pwd_old_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.pwd_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwd.equals(confirmEdit.getText().toString().trim())) {
            Toast.makeText(this, R.string.pwd_mismatch, Toast.LENGTH_SHORT).show();
            return;
        }
        UserManager.setPassword(pwd);
        Toast.makeText(this, R.string.pwd_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
