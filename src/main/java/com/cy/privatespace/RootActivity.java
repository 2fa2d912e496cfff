/*
 * Gives every page the same start: onCreate sets the subclass's layout from getLayoutId, so
 * subclasses can look up views right after super.onCreate. The other methods are window and
 * title-bar helpers that pages call as they need them.
 */
package com.cy.privatespace;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the full-screen pages: sets the page's layout and offers the window helpers they share.
 */
public abstract class RootActivity extends AppCompatActivity {
    public boolean checkEnabled = true;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    /**
     * true gives the app theme colour and false gives white; the flag lets the window draw the
     * status bar background in that colour.
     */
    public void initStatusBar(boolean lightText) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(lightText ? R.color.app_theme : R.color.white));
    }

    public void setCheckEnabled(boolean enabled) {
        checkEnabled = enabled;
    }

    public void hideNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void showNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Copies the current title once, so pages call setTitle before this; the back button and the
     * title text are both optional in a layout.
     */
    public void initTitleBar() {
        View back = findViewById(R.id.title_back);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        TextView title = findViewById(R.id.title_text);
        if (title != null && getTitle() != null) {
            title.setText(getTitle());
        }
    }

    public void closeDialog(Activity activity, Dialog dialog) {
        // Dismisses only a visible dialog of a live activity, so calling it while the page is
        // finishing or destroyed does nothing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    public void closePage() {
        finish();
    }
}
