/*
 * Lottie stroke content that draws the shapes following it in its group. The constructor turns the
 * opacity, width and dash values into keyframe animations, registers them with the layer and
 * listens to them. setContents collects the shapes to stroke, and each value change invalidates
 * the drawable. draw then reads the current animation values, scales them by the parent matrix and
 * strokes all shapes as one path.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.utils.Utils;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Strokes the paths of the ShapeContents that come after it in its group, with the animated
 * width, opacity and dash pattern. The subclass sets the paint's color.
 */
public abstract class BaseStrokeContent implements Content, BaseKeyframeAnimation.AnimationListener {
  public final LottieDrawable lottieDrawable;
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final List<ShapeContent> shapes = new ArrayList<>();
  public final BaseKeyframeAnimation<?, Integer> opacityAnimation;
  public final BaseKeyframeAnimation<?, Float> widthAnimation;
  public final List<BaseKeyframeAnimation<?, Float>> dashPatternAnimations = new ArrayList<>();
  @Nullable public final BaseKeyframeAnimation<?, Float> dashPatternOffsetAnimation;

  /**
   * Registering each animation with the layer lets the layer drive its progress; the update
   * listener makes every change trigger a repaint.
   */
  public BaseStrokeContent(LottieDrawable lottieDrawable, BaseLayer layer, Paint.Cap cap,
      Paint.Join join, float miterLimit, AnimatableIntegerValue opacity, AnimatableFloatValue width,
      List<AnimatableFloatValue> dashPattern, AnimatableFloatValue offset) {
    this.lottieDrawable = lottieDrawable;
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(cap);
    paint.setStrokeJoin(join);
    paint.setStrokeMiter(miterLimit);
    opacityAnimation = opacity.createAnimation();
    widthAnimation = width.createAnimation();
    // A null offset means the dashes start at phase 0 in draw.
    dashPatternOffsetAnimation = offset == null ? null : offset.createAnimation();
    for (AnimatableFloatValue value : dashPattern) {
      dashPatternAnimations.add(value.createAnimation());
    }
    layer.addAnimation(opacityAnimation);
    layer.addAnimation(widthAnimation);
    opacityAnimation.addUpdateListener(this);
    widthAnimation.addUpdateListener(this);
    for (BaseKeyframeAnimation<?, Float> animation : dashPatternAnimations) {
      layer.addAnimation(animation);
      animation.addUpdateListener(this);
    }
    if (dashPatternOffsetAnimation != null) {
      layer.addAnimation(dashPatternOffsetAnimation);
      dashPatternOffsetAnimation.addUpdateListener(this);
    }
  }

  @Override
  public void onValueChanged() {
    lottieDrawable.invalidateSelf();
  }

  /**
   * Only the contents after this one are stroked; the list is cleared first, so a repeated call
   * does not add shapes twice.
   */
  @Override
  public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    shapes.clear();
    for (Content content : contentsAfter) {
      if (content instanceof ShapeContent) {
        shapes.add((ShapeContent) content);
      }
    }
  }

  /**
   * Only opacity and stroke width can be overridden; other properties are ignored. The cast
   * assumes the callback's type matches the property's value type.
   */
  @SuppressWarnings("unchecked")
  public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    if (property == LottieProperty.OPACITY) {
      opacityAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
    } else if (property == LottieProperty.STROKE_WIDTH) {
      widthAnimation.setValueCallback((LottieValueCallback<Float>) callback);
    }
  }

  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    // Opacity is 0-100 and scales the parent's 0-255 alpha.
    int alpha = (int) (parentAlpha / 255f * opacityAnimation.getValue() / 100f * 255);
    // Example: parent 255 and opacity 50 give 127, and parent 128 at full opacity stays 128.
    // Values outside 0-255 are clamped.
    paint.setAlpha(Math.max(0, Math.min(255, alpha)));
    // Width and dash lengths are multiplied by the matrix scale, so a width of 2 under a scale of
    // 3 strokes 6 pixels.
    float scale = Utils.getScale(parentMatrix);
    paint.setStrokeWidth(widthAnimation.getValue() * scale);
    // A zero or negative width draws nothing.
    if (paint.getStrokeWidth() <= 0) {
      return;
    }
    if (dashPatternAnimations.isEmpty()) {
      paint.setPathEffect(null);
    } else {
      // A new effect is built on every draw from the current dash values, so animated dashes
      // follow the frame.
      float[] intervals = new float[dashPatternAnimations.size()];
      for (int i = 0; i < intervals.length; i++) {
        intervals[i] = dashPatternAnimations.get(i).getValue() * scale;
      }
      float phase = dashPatternOffsetAnimation == null ? 0 : dashPatternOffsetAnimation.getValue() * scale;
      paint.setPathEffect(new DashPathEffect(intervals, phase));
    }
    // All shapes go into one path, transformed by parentMatrix, and are stroked in a single call.
    Path path = new Path();
    for (ShapeContent shape : shapes) {
      path.addPath(shape.getPath(), parentMatrix);
    }
    canvas.drawPath(path, paint);
  }

  public abstract String getName();
}
