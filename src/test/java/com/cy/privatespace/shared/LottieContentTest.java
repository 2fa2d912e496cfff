/*
 * Tests two pieces of Lottie content handling against a real LottieComposition under Robolectric:
 * RepeaterParser, which reads a repeater from a JsonReader the caller has already stepped into,
 * and StrokeContent, which strokes the path of a ShapePathContent it is given. The helpers build a
 * minimal inline composition and a ShapeStroke that is red with width 6. RecordingCanvas captures
 * the paint state of each drawPath call, so the stroke's colour, width, filter and path bounds can
 * be checked without rendering anything.
 */
package com.cy.privatespace.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.CubicCurveData;
import com.airbnb.lottie.model.animatable.AnimatableColorValue;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.animatable.AnimatableShapeValue;
import com.airbnb.lottie.model.content.Repeater;
import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.CompositionLayer;
import com.airbnb.lottie.parser.LayerParser;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.value.Keyframe;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.Buffer;
import unnamed.RepeaterParser;
import unnamed.ShapePathContent;
import unnamed.StrokeContent;

@RunWith(RobolectricTestRunner.class)
public class LottieContentTest {

    @Test
    public void parserReadsRepeaterKeysAndSkipsUnknown() throws Exception {
        // The repeater has copies 3, offset 1.5, mode 1, and a transform with position, start
        // opacity and end opacity. It also has a hidden flag and an "extra" key the parser must
        // skip. Each "a":0 marks a value as static, so it comes back as a single keyframe.
        String json = "{\"ty\":\"rp\",\"nm\":\"Repeater 1\",\"c\":{\"a\":0,\"k\":3},\"o\":{\"a\":0,\"k\":1.5},"
                + "\"m\":1,\"tr\":{\"p\":{\"a\":0,\"k\":[10,20]},\"so\":{\"a\":0,\"k\":100},\"eo\":{\"a\":0,\"k\":40}},"
                + "\"hd\":true,\"extra\":{\"x\":[1,2]}}";
        JsonReader reader = JsonReader.of(new Buffer().writeUtf8(json));
        // The caller opens and closes the object. That means parse must consume exactly its
        // members, including the nested unknown "extra", or endObject would find the reader in the
        // wrong place.
        reader.beginObject();
        Repeater repeater = RepeaterParser.parse(reader, composition());
        reader.endObject();

        assertEquals("Repeater 1", repeater.getName());
        // For a static value the number sits in the startValue of the only keyframe, which first()
        // reads.
        assertEquals(3f, first(repeater.getCopies()), 0f);
        assertEquals(1.5f, first(repeater.getOffset()), 0f);
        assertEquals(40f, first(repeater.getTransform().getEndOpacity()), 0f);
        assertEquals(new PointF(10, 20), repeater.getTransform().getPosition().getKeyframes().get(0).startValue);
        assertTrue(repeater.isHidden());

        // An object with only a name shows the defaults: copies stays null and hidden stays false.
        reader = JsonReader.of(new Buffer().writeUtf8("{\"nm\":\"bare\"}"));
        reader.beginObject();
        repeater = RepeaterParser.parse(reader, composition());
        assertNull(repeater.getCopies());
        assertFalse(repeater.isHidden());
    }

    @Test
    public void strokeDrawsShapePathWithAnimatedOrCallbackColour() {
        LottieDrawable drawable = new LottieDrawable();
        LottieComposition composition = composition();
        // The layer has no children; it only supplies the progress that the stroke's animations
        // follow, which the progress check further down relies on.
        CompositionLayer layer = new CompositionLayer(drawable, LayerParser.parse(composition),
                Collections.emptyList(), composition);

        // This is a straight horizontal segment from (10,50) to (90,50), whose control points lie
        // on the line. Its bounds are the zero-height RectF(10, 50, 90, 50) asserted below.
        ShapeData line = new ShapeData(new PointF(10, 50), false, Collections.singletonList(
                new CubicCurveData(new PointF(10, 50), new PointF(90, 50), new PointF(90, 50))));
        ShapePathContent shape = new ShapePathContent("line", 0,
                new AnimatableShapeValue(Collections.singletonList(new Keyframe<>(line))), false);
        Content content = shape.toContent(drawable, layer);

        StrokeContent stroke = new StrokeContent(drawable, layer, stroke(false));
        // The shape is handed over in the second list, and the assertions below show the stroke
        // then draws its path exactly once per draw call.
        stroke.setContents(Collections.emptyList(), Collections.singletonList(content));
        RecordingCanvas canvas = new RecordingCanvas();
        // An identity matrix keeps the path in its own coordinates, so the recorded bounds equal
        // the shape's bounds.
        stroke.draw(canvas, new Matrix(), 255);
        assertEquals(1, canvas.colors.size());
        // With no callbacks the paint takes the stroke's own keyframes: red, width 6 and no colour
        // filter.
        assertEquals(Color.RED, (int) canvas.colors.get(0));
        assertEquals(6f, canvas.widths.get(0), 0f);
        assertEquals(new RectF(10, 50, 90, 50), canvas.bounds.get(0));
        assertNull(canvas.filters.get(0));

        // A fixed-value COLOR callback overrides the red keyframe. The COLOR_FILTER callback
        // records the overall progress it was asked at, which lets the next draw show that the
        // filter is evaluated at the layer's progress and not at 0.
        stroke.addValueCallback(LottieProperty.COLOR, new LottieValueCallback<>(Color.BLUE));
        ColorFilter filter = new SimpleColorFilter(Color.GREEN);
        float[] filterProgress = new float[1];
        stroke.addValueCallback(LottieProperty.COLOR_FILTER, new LottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                filterProgress[0] = frameInfo.getOverallProgress();
                return filter;
            }
        });
        // The new progress has to reach the stroke's callbacks before the next draw for the 0.5
        // assertion to hold.
        layer.setProgress(0.5f);
        stroke.draw(canvas, new Matrix(), 255);
        assertEquals(Color.BLUE, (int) canvas.colors.get(1));
        assertEquals(filter, canvas.filters.get(1));
        assertEquals(0.5f, filterProgress[0], 0f); // the filter follows the layer's progress

        // A hidden stroke over the same path draws nothing, so the canvas still holds only the two
        // earlier calls.
        StrokeContent hidden = new StrokeContent(drawable, layer, stroke(true));
        hidden.setContents(Collections.emptyList(), Collections.singletonList(content));
        hidden.draw(canvas, new Matrix(), 255);
        assertEquals(2, canvas.colors.size());
    }

    /**
     * The stroke has no dash offset and no dashes, is red at opacity 100 and width 6, has round
     * cap and join, and a miter limit of 4. Only the hidden flag varies between calls.
     */
    private static ShapeStroke stroke(boolean hidden) {
        return new ShapeStroke("stroke", null, Collections.emptyList(),
                new AnimatableColorValue(Collections.singletonList(new Keyframe<>(Color.RED))),
                new AnimatableIntegerValue(Collections.singletonList(new Keyframe<>(100))),
                new AnimatableFloatValue(Collections.singletonList(new Keyframe<>(6f))),
                ShapeStroke.LineCapType.ROUND, ShapeStroke.LineJoinType.ROUND, 4f, hidden);
    }

    private static LottieComposition composition() {
        // This is a 100x100, 30 fps composition spanning frames 0 to 60 with no layers. It is
        // parsed synchronously, and the null cache key keeps each call from sharing a cached
        // result.
        return LottieCompositionFactory.fromJsonStringSync(
                "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":100,\"h\":100,\"layers\":[]}", null).getValue();
    }

    /**
     * Reads the value of an animatable that has one keyframe; it throws if the keyframe list is
     * empty.
     */
    private static float first(AnimatableFloatValue value) {
        return value.getKeyframes().get(0).startValue;
    }

    /** Keeps what each drawPath call drew with. */
    private static class RecordingCanvas extends Canvas {
        final List<Integer> colors = new ArrayList<>();
        final List<Float> widths = new ArrayList<>();
        final List<ColorFilter> filters = new ArrayList<>();
        final List<RectF> bounds = new ArrayList<>();

        @Override
        public void drawPath(Path path, Paint paint) {
            // Values are copied out of the Paint at call time, so later changes to the same Paint
            // object do not alter the entries already recorded.
            colors.add(paint.getColor());
            widths.add(paint.getStrokeWidth());
            filters.add(paint.getColorFilter());
            // Each call gets its own RectF, so earlier bounds stay as they were.
            RectF r = new RectF();
            path.computeBounds(r, true);
            bounds.add(r);
        }
    }
}
