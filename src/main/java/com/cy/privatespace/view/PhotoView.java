/*
 * Keeps zoom and pan in one Matrix that onDraw applies over the ImageView's normal drawing, with
 * scale tracking the matrix's zoom. TouchGestureDetector feeds it scroll, scale and fling
 * callbacks, and scrolls and flings move the matrix only through translate, which keeps the
 * translation in bounds. A fling is run by an OverScroller and stepped in computeScroll each
 * frame. onTouchEvent consumes the whole touch stream and, when a gesture ends with no scroll or
 * scale at 1x, turns it into a click or long click.
 */
package com.cy.privatespace.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * An image that can be zoomed (pinch, 1x to 4x) and, once zoomed, panned by scroll and fling,
 * through TouchGestureDetector. It reports its measured size. Unzoomed, a tap or long press on it
 * counts as one on the list row holding it.
 */
public class PhotoView extends ImageView implements TouchGestureDetector.GestureListener {
    private static final float MAX_SCALE = 4f;
    private final TouchGestureDetector detector;
    private final OverScroller scroller;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    /**
     * Scroller position already applied, so computeScroll can move the image by the difference
     * alone.
     */
    private int lastFlingX, lastFlingY;
    /**
     * Set by any scroll or scale during the current touch; a touch that moved is never forwarded
     * as a tap.
     */
    private boolean gestureMoved;
    private OnMeasureListener onMeasureListener;

    public interface OnMeasureListener {
        void onMeasured(int width, int height);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = TouchGestureDetector.create(context, this);
        scroller = new OverScroller(context);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        onMeasureListener = listener;
    }

    public float getScale() {
        return scale;
    }

    public Matrix getZoomMatrix() {
        return matrix;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called on each measure pass, which can happen several times for one layout.
        if (onMeasureListener != null) {
            onMeasureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running fling.
            scroller.forceFinished(true);
            gestureMoved = false;
        }
        detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !gestureMoved && scale == 1f) {
            // A press held for at least the system long-press timeout counts as a long press; this
            // is judged on release, not while the finger is still down.
            boolean longPress = event.getEventTime() - event.getDownTime() >= android.view.ViewConfiguration.getLongPressTimeout();
            forwardToRow(longPress);
        }
        // Returns true for every event, so this view receives the whole gesture.
        return true;
    }

    @Override
    public void onScroll(float dx, float dy) {
        gestureMoved = true;
        if (scale > 1f) {
            translate(dx, dy);
        }
    }

    @Override
    public void onScale(float factor, float px, float py) {
        gestureMoved = true;
        // Clamped to 1..4; for example, at scale 3 a factor of 2 gives 4, and the matrix is scaled
        // by 4/3 about the pinch point.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        matrix.postScale(newScale / scale, newScale / scale, px, py);
        scale = newScale;
        if (scale == 1f) {
            // Back at 1x the matrix is reset, dropping any leftover translation and rounding
            // drift.
            matrix.reset();
        }
        // Re-clamps the translation after the zoom change, since zooming out shrinks the allowed
        // range.
        translate(0, 0);
    }

    @Override
    public void onFling(float x, float y, float vX, float vY) {
        if (scale <= 1f) {
            return;
        }
        // The detector reports the velocity negated; the image follows the finger.
        lastFlingX = 0;
        lastFlingY = 0;
        // Flings from origin 0,0 with bounds of four view sizes each way; translate limits the
        // actual movement.
        scroller.fling(0, 0, (int) -vX, (int) -vY, -getWidth() * 4, getWidth() * 4, -getHeight() * 4, getHeight() * 4);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Applies only the distance moved since the last frame.
            translate(scroller.getCurrX() - lastFlingX, scroller.getCurrY() - lastFlingY);
            lastFlingX = scroller.getCurrX();
            lastFlingY = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }

    // Moves the zoomed image, keeping the view covered by it.
    private void translate(float dx, float dy) {
        float[] values = new float[9];
        matrix.getValues(values);
        // With width 1000 and scale 2, x may range from -1000 to 0; a translation of -900 moved by
        // -300 is clamped to -1000, so only -100 is applied. At scale 1 both limits are 0, so the
        // image cannot move.
        float minX = getWidth() * (1 - scale), minY = getHeight() * (1 - scale);
        float x = Math.max(minX, Math.min(0, values[Matrix.MTRANS_X] + dx));
        float y = Math.max(minY, Math.min(0, values[Matrix.MTRANS_Y] + dy));
        matrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
        apply();
    }

    private void apply() {
        invalidate();
    }

    // The zoom and pan are drawn on top of the ImageView's own scaling.
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    private void forwardToRow(boolean longPress) {
        View row = this;
        // Climbs to the view whose parent is an AdapterView, which is the list row.
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (!(row.getParent() instanceof AdapterView)) {
            // With no list above, the click goes to this view's own listeners.
            if (longPress) performLongClick(); else performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        long id = list.getItemIdAtPosition(position);
        if (!longPress) {
            list.performItemClick(row, position, id);
        } else if (list.getOnItemLongClickListener() != null) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
        }
    }
}
