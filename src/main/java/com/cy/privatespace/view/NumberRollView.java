/*
 * Draws the strings "0" to "30" as one vertical strip, each row one view-height tall, and shifts
 * the canvas by offsetY so that the row for the shown number fills the view. startRoll sets the
 * start number, then runs a 0-to-1 ValueAnimator whose updates move offsetY from the start row's
 * offset to the end row's, either linearly or decelerating. If a RollEndListener is given, a
 * delayed callback posted when the animation starts fires about one second before it ends. The
 * measured width grows with the digit count of the current number.
 */
package com.cy.privatespace.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.moying.hipdeap.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceUtils;

/**
 * 数字滚动View
 */

public class NumberRollView extends View {

    public int spacing = 0;
    public int textSize = 0;
    public int textColor = 0;


    /**
     * Width of one digit column; its only default is 0, so without the rollWidth attribute the
     * view measures 0 wide.
     */
    public int digitWidth;

    public final Paint textPaint = new Paint();
    /**
     * Row i holds the string of i, so list index and number coincide.
     */
    public final List<String> digits = new ArrayList<>();
    public final ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);

    /**
     * Canvas shift applied in onDraw; during a roll it moves from startOffset to endOffset.
     */
    public int offsetY;
    public int startOffset;
    public int endOffset;

    /**
     * currentNumber drives the width and the x placement, and digitValue is what onSizeChanged
     * reapplies; setContent sets both to the same value.
     */
    public int currentNumber;
    public int digitValue;

    public RollEndListener listener;
    public final Handler nearEndHandler = new Handler();

    public interface RollEndListener {
        void onRollNearEnd();
    }

    public NumberRollView(Context context) {
        this(context, null);
    }

    public NumberRollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberRollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textSize = DeviceUtils.dpToPx(36);
        textColor = context.getResources().getColor(R.color.roll_digit_color);
        // Rows 0 to 30 inclusive; offsetOf relies on each number's string being in this list.
        for (int i = 0; i <= 30; i++) {
            digits.add("" + i);
        }
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.NumberRollView);
            digitWidth = typedArray.getDimensionPixelSize(R.styleable.NumberRollView_rollWidth, digitWidth);
            spacing = typedArray.getDimensionPixelSize(R.styleable.NumberRollView_rollSpacing, spacing);
            textColor = typedArray.getColor(R.styleable.NumberRollView_rollTextColor, textColor);
            textSize = typedArray.getDimensionPixelSize(R.styleable.NumberRollView_rollTextSize, textSize);
            typedArray.recycle();
        }

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(true);

        animator.addUpdateListener(this::updateOffset);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if(listener!=null){
                    // A later startRoll or a detach drops this pending call. With a duration
                    // under 1000 ms the delay is negative and the post runs as soon as the looper
                    // gets to it.
                    nearEndHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRollNearEnd();
                        }
                    },animator.getDuration()-1000);
                }
            }
        });
    }

    /**
     * Maps the animated fraction onto the offset range; e.g. start 0, end -1200 and fraction 0.25
     * give -300. The int cast truncates toward zero.
     */
    private void updateOffset(ValueAnimator valueAnimator) {
        float fraction = (float) valueAnimator.getAnimatedValue();
        int dy = endOffset - startOffset;
        offsetY = (int) (startOffset + dy * fraction);
        postInvalidate();
    }

    public final void drawDigits(Canvas canvas) {

        for (int i = 0; i < digits.size(); i++) {
            String text = digits.get(i);
            float x;
            float y;
            // Placement depends on the digit count of currentNumber, not of the row. With one
            // digit, every row is centered in the single column. With two, one-character rows sit
            // at digitWidth*1.5-6 and two-character rows at digitWidth+5; e.g. 40 px columns give
            // 54 and 45.
            if (String.valueOf(currentNumber).length() == 1) {
                x = digitWidth / 2f;
            } else {//两位数
                if (text.length() == 1) {
                    x = digitWidth + digitWidth / 2f - 6;
                } else {
                    x = digitWidth + 5;
                }
            }
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // baseY shifts the baseline from the row center so that the ascent-to-descent box of
            // the glyphs is vertically centered; the center of row i is at height*i + height/2.
            float baseY = (metrics.descent - metrics.ascent) / 2 - metrics.descent;
            y = getMeasuredHeight() * i + getMeasuredHeight() / 2f + baseY;

            canvas.drawText(text, x, y, textPaint);
        }
    }

    /**
     * Returns the offset that brings a number's row into view; e.g. height 100 and digit 12 give
     * -1200. A number outside 0 to 30 has index -1 and yields +height. Before measurement the
     * height is 0, so every offset is 0.
     */
    public final int offsetOf(int digit) {
        int index = digits.indexOf("" + digit);
        return -getMeasuredHeight() * index;
    }

    public void startRoll(int start, int end,boolean decelerate, int duration, RollEndListener listener){
        this.listener = listener;
        // Cancels the pending near-end callback of the previous roll before the new state is
        // stored; end() jumps a running animation to its final value.
        nearEndHandler.removeCallbacksAndMessages(null);
        if(animator.isRunning()){
            animator.end();
        }
        // setContent runs before the offsets are computed, so startOffset uses the start number
        // and the width is laid out again for it.
        setContent(start);
        endOffset = offsetOf(end);
        startOffset = offsetOf(currentNumber);
        animator.setDuration(duration);
        if(decelerate){
            animator.setInterpolator(new DecelerateInterpolator());
        }else{
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.start();

    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(0, offsetY);
        drawDigits(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int length = String.valueOf(currentNumber).length();
        int finalWidth = digitWidth * length;
        int finalHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending near-end callback keeps the listener from firing after the view has
        // left the window.
        nearEndHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Offsets scale with the measured height, so a size change recomputes the position; the
        // number 0 is skipped because its offset is 0 at any height.
        if (currentNumber > 0) {
            setContent(digitValue);
            postInvalidate();
        }
    }

    /**
     * Jumps straight to a number without animation; requestLayout is needed because the width
     * depends on the number's digit count.
     */
    public void setContent(int content) {
        digitValue = content;
        currentNumber = content;
        offsetY = offsetOf(content);
        requestLayout();
        postInvalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        requestLayout();
        postInvalidate();
    }
}
