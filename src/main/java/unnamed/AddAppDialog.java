/*
 * Dialog showing the given app's icon and name, built entirely in the constructor, with confirm
 * and cancel buttons that both close it before calling the optional listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.privatespace.R;
import com.cy.privatespace.entity.LocalAppBean;

/**
 * Asks whether to add the app into the box.
 */
public class AddAppDialog extends Dialog {

    private OnConfirmListener listener;

    public AddAppDialog(Activity activity, LocalAppBean bean) {
        super(activity, R.style.DialogTheme);
        setContentView(R.layout.dialog_add_app);
        ((ImageView) findViewById(R.id.add_app_icon)).setImageDrawable(bean.getIcon());
        ((TextView) findViewById(R.id.add_app_name)).setText(bean.getName());
        findViewById(R.id.add_app_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm();
        });
        findViewById(R.id.add_app_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancel();
        });
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Only the two buttons reach this listener; closing the dialog any other way calls neither
     * method.
     */
    public interface OnConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
