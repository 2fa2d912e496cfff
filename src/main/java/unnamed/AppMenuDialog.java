/*
 * Menu dialog whose two rows each close it and then tell the registered listener which action was
 * picked.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.cy.privatespace.R;

/**
 * The long-press menu of an app in the box: rename or uninstall.
 */
public class AppMenuDialog extends Dialog {

    /**
     * Null until set; may be set at any time before a tap.
     */
    private OnMenuClickListener listener;

    public AppMenuDialog(Activity activity) {
        super(activity, R.style.DialogTheme);
        setContentView(R.layout.dialog_app_menu);
        // The dialog is dismissed before the listener runs; with no listener set, a tap only
        // closes it.
        findViewById(R.id.menu_rename).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onRename();
        });
        findViewById(R.id.menu_uninstall).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onUninstall();
        });
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuClickListener {
        void onRename();

        void onUninstall();
    }
}
