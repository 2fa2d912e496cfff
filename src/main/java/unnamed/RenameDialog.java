/*
 * Shows the rename layout. On confirm it closes and passes the trimmed name to the listener;
 * cancel only closes it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.cy.privatespace.R;

/**
 * Asks for a new display name; an empty name changes nothing.
 */
public class RenameDialog extends Dialog {

    /**
     * Optional; with none set, confirm only closes the dialog.
     */
    private OnRenameListener listener;

    public RenameDialog(Activity activity) {
        super(activity, R.style.DialogTheme);
        setContentView(R.layout.dialog_rename);
        EditText nameEdit = findViewById(R.id.rename_edit);
        findViewById(R.id.rename_confirm).setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            // A blank or whitespace-only entry trims to empty, so the dialog stays open and
            // nothing is reported.
            if (TextUtils.isEmpty(name)) return;
            dismiss();
            if (listener != null) listener.onRename(name);
        });
        findViewById(R.id.rename_cancel).setOnClickListener(v -> dismiss());
    }

    public void setOnRenameListener(OnRenameListener listener) {
        this.listener = listener;
    }

    public interface OnRenameListener {
        void onRename(String newName);
    }
}
