/*
 * Shows a static explanation page: the layout carries the content, and the code only sets the
 * title and wires the title bar's back button.
 */
package com.cy.privatespace;

import android.os.Bundle;

/**
 * Explains hidden apps and the compatibility mode.
 */
public class HideAppExplainActivity extends RootActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_hide_app_explain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.hide_app_explain_title);
        initTitleBar();
    }
}
