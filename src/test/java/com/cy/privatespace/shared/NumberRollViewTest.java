/*
 * Checks that NumberRollView reads its four roll attributes, and that startRoll moves offsetY and
 * fires a near-end callback. The test advances the main looper's clock with idleFor to reach each
 * stage. measure() gives the view a free width and a fixed 100 px height, so the measured width
 * shows how many digit widths the view has claimed.
 */
package com.cy.privatespace.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.cy.privatespace.view.NumberRollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberRollViewTest {

    @Test
    public void startRollMovesOffsetWidensAndFiresNearEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Pixel units keep the expected field values equal to the attribute numbers whatever the
        // screen density.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.moying.hipdeap.R.attr.rollWidth, "20px")
                .addAttribute(com.moying.hipdeap.R.attr.rollSpacing, "3px")
                .addAttribute(com.moying.hipdeap.R.attr.rollTextColor, "#ff0000")
                .addAttribute(com.moying.hipdeap.R.attr.rollTextSize, "30px")
                .build();
        NumberRollView view = new NumberRollView(activity, attrs);
        assertEquals(20, view.digitWidth);
        assertEquals(3, view.spacing);
        assertEquals(30, view.textSize);
        assertEquals(Color.RED, view.textColor);
        measure(view);

        // The near-end call comes while the roll is still on its way (1000 ms before its end).
        List<Integer> offsetsAtNearEnd = new ArrayList<>();
        view.startRoll(3, 7, false, 1500, () -> offsetsAtNearEnd.add(view.offsetY));
        measure(view);
        assertEquals(20, view.getMeasuredWidth());
        // The offsets match digit × -100 (the 100 px height): 3 starts at -300, and 7 ends at
        // -700.
        assertEquals(-300, view.offsetY);
        // Two seconds covers the whole 1500 ms roll, so both the callback and the final offset are
        // in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, offsetsAtNearEnd.size());
        assertTrue(offsetsAtNearEnd.toString(), offsetsAtNearEnd.get(0) < -300 && offsetsAtNearEnd.get(0) > -700);
        assertEquals(-700, view.offsetY);

        // A new roll drops the pending near-end call of the roll it replaces.
        List<Integer> nearEnds = new ArrayList<>();
        view.startRoll(3, 7, false, 1500, () -> nearEnds.add(1));
        // The second roll replaces the first before any time passes, so within 3100 ms only its
        // own callback (2) may fire.
        view.startRoll(3, 7, false, 3000, () -> nearEnds.add(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(List.of(2), nearEnds);

        // A two-digit start widens the view to two digit widths.
        view.startRoll(12, 25, true, 500, null);
        measure(view);
        assertEquals(40, view.getMeasuredWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 25 × -100 gives -2500, so the two-digit value rolls as one number on the same height
        // scale.
        assertEquals(-2500, view.offsetY);
    }

    private static void measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), 100);
    }
}
