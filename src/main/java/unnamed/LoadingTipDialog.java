/*
 * Same layout and behaviour as LoadingDialog, under its own type.
 */
package unnamed;

import android.app.Activity;

/**
 * The loading dialog Home shows while it loads the hidden apps.
 */
public class LoadingTipDialog extends LoadingDialog {

    public LoadingTipDialog(Activity activity) {
        super(activity);
    }
}
