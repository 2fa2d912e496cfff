/*
 * Dialog in the app's dialog theme with one text view for a message.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.cy.privatespace.R;

/**
 * A spinner with a message.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Activity activity) {
        super(activity, R.style.DialogTheme);
        setContentView(R.layout.dialog_loading);
        // Looked up once after setContentView, so setMessage works before the dialog is shown.
        messageView = findViewById(R.id.loading_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
