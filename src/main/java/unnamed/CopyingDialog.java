/*
 * A dialog in the app's dialog theme showing a fixed layout; nothing else is set in code.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.cy.privatespace.R;

/**
 * Shown while a trial app is copied into the box.
 */
public class CopyingDialog extends Dialog {

    public CopyingDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_copying);
    }
}
