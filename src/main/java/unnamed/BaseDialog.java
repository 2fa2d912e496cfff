/*
 * Template for dialogs: subclasses supply the layout id, the view setup and the animators, and
 * this class calls them in order.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's dialogs: sets the layout, runs initView, and plays the enter animator if there is one.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract AnimatorSet getEnterAnimator();

    public abstract AnimatorSet getExitAnimator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, so views looked up there exist.
        setContentView(getLayoutId());
        initView();
    }

    @Override
    public void show() {
        // The enter animator starts after super.show, once the window is showing; a null animator
        // means none is played.
        super.show();
        AnimatorSet enter = getEnterAnimator();
        if (enter != null) {
            enter.start();
        }
    }
}
