/*
 * Shows the agreement dialog as soon as the screen is created and leaves the screen when the
 * dialog is dismissed. Agreeing only starts MainActivity; finishing this screen is left entirely
 * to the dismiss listener.
 */
package com.cy.privatespace;

import android.content.Intent;
import android.os.Bundle;

import com.cy.privatespace.view.AgreementDialog;

/**
 * Asks for the privacy agreement over a plain screen: agreeing opens MainActivity, closing the dialog leaves.
 */
public class PrivacyActivity extends RootActivity {
    public AgreementDialog agreementDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agreementDialog = new AgreementDialog(this);
        agreementDialog.setListener(() -> startActivity(new Intent(this, MainActivity.class)));
        agreementDialog.setOnDismissListener(dialog -> finish());
        agreementDialog.show();
    }
}
