/*
 * Shows the uninstall confirmation; confirm closes the dialog and then notifies the listener,
 * while cancel only closes it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.cy.privatespace.R;

/**
 * Confirms removing an app from the box.
 */
public class UninstallDialog extends Dialog {

    /**
     * Optional; with none set, confirm only closes the dialog.
     */
    private OnConfirmListener listener;

    public UninstallDialog(Activity activity) {
        super(activity, R.style.DialogTheme);
        setContentView(R.layout.dialog_uninstall);
        findViewById(R.id.uninstall_confirm).setOnClickListener(v -> {
            // Dismissed first, so the dialog is already closed when the listener runs.
            dismiss();
            if (listener != null) listener.onConfirm();
        });
        findViewById(R.id.uninstall_cancel).setOnClickListener(v -> dismiss());
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
