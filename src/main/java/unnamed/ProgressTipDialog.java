/*
 * Adds nothing to LoadingDialog; it only gives Home's progress dialog its own type.
 */
package unnamed;

import android.app.Activity;

/**
 * The progress dialog Home shows while it renames, uninstalls or launches an app.
 */
public class ProgressTipDialog extends LoadingDialog {

    public ProgressTipDialog(Activity activity) {
        super(activity);
    }
}
