/*
 * Turns raw touch events into scroll, fling and pinch-scale callbacks on a GestureListener. The
 * factory picks one of three nested detectors by platform level, and each subclass builds on the
 * one before it. The base class tracks a single pointer for drag and fling. The multi-pointer
 * class keeps following a remaining finger when the tracked one lifts, and the scale class also
 * feeds events to the platform ScaleGestureDetector. create assigns the listener after
 * construction, so a detector built directly needs it set before the first event.
 */
package com.cy.privatespace.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchGestureDetector {
    public GestureListener listener;

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract boolean isScaling();


    /**
     * Below ECLAIR only single-pointer tracking is used, from ECLAIR up to but not including FROYO
     * the multi-pointer variant, and FROYO or later also gets pinch scaling.
     */
    public static TouchGestureDetector create(Context context, GestureListener listener) {
        TouchGestureDetector detector;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.ECLAIR) {
            detector = new BaseTouchDetector(context);
        } else if (sdk < Build.VERSION_CODES.FROYO) {
            detector = new MultiPointerDetector(context);
        } else {
            detector = new ScaleTouchDetector(context);
        }
        detector.listener = listener;
        return detector;
    }

    /**
     * Drag detection with a touch-slop threshold, and fling detection from a VelocityTracker that
     * lives from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    public static class BaseTouchDetector extends TouchGestureDetector {

        public final float minFlingVelocity;
        public final float touchSlop;
        public float lastX, lastY;
        public boolean isDragging;
        public VelocityTracker velocityTracker;

        public BaseTouchDetector(Context context) {
            ViewConfiguration config = ViewConfiguration.get(context);
            minFlingVelocity = config.getScaledMinimumFlingVelocity();
            touchSlop = config.getScaledTouchSlop();
        }

        /**
         * Subclasses override these accessors to read a chosen pointer instead of the primary one.
         */
        public float getEventX(MotionEvent event) {
            return event.getX();
        }

        public float getEventY(MotionEvent event) {
            return event.getY();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Compares the raw getAction() value, so actions carrying a pointer index in their
            // upper bits match no case here and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDragging = false;
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    lastX = getEventX(event);
                    lastY = getEventY(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = getEventX(event);
                    float y = getEventY(event);
                    float dx = x - lastX, dy = y - lastY;
                    // Until dragging starts, lastX/lastY stay at the down point, so the slop test
                    // measures total travel since ACTION_DOWN. With a slop of 8, a move of (6, 6)
                    // gives about 8.49, starts the drag, and that same delta goes to onScroll.
                    if (!isDragging) {
                        isDragging = (float) Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (isDragging) {
                        listener.onScroll(dx, dy);
                        lastX = x;
                        lastY = y;
                        if (velocityTracker != null) velocityTracker.addMovement(event);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isDragging && velocityTracker != null) {
                        lastX = getEventX(event);
                        lastY = getEventY(event);
                        velocityTracker.addMovement(event);
                        // A unit of 1000 gives pixels per second; a fling fires when either axis
                        // reaches the platform minimum, and both components are negated before
                        // reaching onFling.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                    // The tracker is recycled on every up, including taps that never became drags.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            // Consumes every event so the rest of the gesture keeps arriving.
            return true;
        }

        @Override
        public boolean isScaling() {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static class MultiPointerDetector extends BaseTouchDetector {

        public int activePointerId = MotionEvent.INVALID_POINTER_ID;
        public int activePointerIndex = 0;

        public MultiPointerDetector(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Masking strips the pointer index so ACTION_POINTER_UP is recognised for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // With two fingers down and the tracked one at index 0 lifting, index 1
                        // takes over; resetting lastX/lastY to the new finger keeps the next
                        // scroll delta from jumping by the gap between fingers.
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                        super.lastX = event.getX(newPointerIndex);
                        super.lastY = event.getY(newPointerIndex);
                    }
                    break;
            }
            // Recomputed on every event because indices shift as fingers come and go;
            // findPointerIndex gives -1 for an absent id, and the accessors below then fall back
            // to the primary pointer.
            activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
            return super.onTouchEvent(event);
        }

        @Override
        public float getEventX(MotionEvent event) {
            try {
                return event.getX(activePointerIndex);
            } catch (Exception e) {
                return event.getX();
            }
        }

        @Override
        public float getEventY(MotionEvent event) {
            try {
                return event.getY(activePointerIndex);
            } catch (Exception e) {
                return event.getY();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static class ScaleTouchDetector extends MultiPointerDetector {

        public final ScaleGestureDetector scaleDetector;
        public final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Reports each incremental scale factor with its focus point; returning true makes
                // the next factor relative to this step.
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Accepting every pinch start lets the onScale calls follow.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        };

        public ScaleTouchDetector(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first, and drag and fling handling still runs
            // during a pinch; isScaling lets callers tell the two apart.
            scaleDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }
    }

    /**
     * onScroll receives per-move deltas, and onFling receives the lift position and negated
     * velocity in pixels per second.
     */
    public interface GestureListener {

        void onScroll(float dx, float dy);

        void onScale(float scale, float px, float py);

        void onFling(float x, float y, float vX, float vY);
    }
}
