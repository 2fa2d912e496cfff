/*
 * ImageView that keeps a checked flag and shows selectRes when checked and normalRes otherwise.
 * Every setter ends in refresh, so the image and the two resources may be set in any order; only
 * toggle notifies the listener.
 */
package com.cy.privatespace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round check mark drawn with two images. toggle() reports the change; setChecked does not.
 */
public class MyCheckView extends ImageView {
    private int normalRes;
    private int selectRes;
    private boolean checked;
    private OnCheckChangeListener listener;

    public interface OnCheckChangeListener {
        void onCheckChange(boolean isChecked);
    }

    public MyCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalRes(int res) {
        normalRes = res;
        refresh();
    }

    public void setSelectRes(int res) {
        selectRes = res;
        refresh();
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    public boolean getCheckBoxState() {
        return checked;
    }

    public void toggle() {
        // State and image change before the listener is called, so it receives the new value.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckChange(checked);
        }
    }

    private void refresh() {
        int res = checked ? selectRes : normalRes;
        // Zero means that resource has not been set yet; the current image is then kept rather
        // than cleared.
        if (res != 0) {
            setImageResource(res);
        }
    }
}
