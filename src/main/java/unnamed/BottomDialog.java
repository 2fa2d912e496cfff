/*
 * Bottom-anchored dialog whose layout and clickable actions depend on the mode. A builder gathers
 * the mode, title and listener and passes them to the constructor.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy.privatespace.R;

/**
 * Bottom sheet with two modes: 10 the folder actions (add / hide videos), 9 the confirm to
 * deregister the bound phone. A click on an action goes to the listener, then the dialog closes.
 */
public class BottomDialog extends Dialog implements View.OnClickListener {
    /**
     * One listener serves all actions; it tells them apart by the clicked view.
     */
    private final View.OnClickListener listener;

    public BottomDialog(Context context, int mode, String title, View.OnClickListener listener) {
        super(context, R.style.DialogBottom);
        this.listener = listener;
        // Only mode 10 selects the folder layout; every other value, including the builder's
        // default 0, gets the confirm layout.
        setContentView(mode == 10 ? R.layout.dialog_bottom_folder : R.layout.dialog_bottom_confirm);
        // Full width and content height, pinned to the bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        TextView titleView = findViewById(R.id.dialog_title);
        // A null title keeps the layout's own text.
        if (title != null) {
            titleView.setText(title);
        }
        int[] actions = mode == 10
                ? new int[]{R.id.dialog_add_video, R.id.dialog_hide_video}
                : new int[]{R.id.dialog_confirm};
        for (int id : actions) {
            findViewById(id).setOnClickListener(this);
        }
        // Cancel only closes the dialog; it never reaches the listener.
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The listener runs before dismiss, while the dialog is still showing.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        dismiss();
    }

    public static class BottomDialogBuilder {
        private final Context context;
        private int mode;
        private String title;
        private View.OnClickListener listener;

        public BottomDialogBuilder(Context context) {
            this.context = context;
        }

        public BottomDialogBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public BottomDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BottomDialogBuilder setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unset fields pass through as their defaults: mode 0, a null title and a null listener.
         */
        public BottomDialog build() {
            return new BottomDialog(context, mode, title, listener);
        }
    }
}
