/*
 * Draws one stroke of a Lottie shape layer. BaseStrokeContent receives the cap, join, miter limit,
 * opacity, width and dash settings, and this class adds an animated color plus an optional color
 * filter. Both are animations attached to the owning layer, so the layer's progress moves them.
 * Their current values are copied onto the inherited paint at each draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ColorKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.value.LottieValueCallback;

public class StrokeContent extends BaseStrokeContent {
  public final String strokeName;
  public final boolean hidden;
  public final BaseLayer layer;
  public final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
  @Nullable public BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

  public StrokeContent(LottieDrawable lottieDrawable, BaseLayer layer, ShapeStroke stroke) {
    super(
        lottieDrawable,
        layer,
        stroke.getCapType().toPaintCap(),
        stroke.getJoinType().toPaintJoin(),
        stroke.getMiterLimit(),
        stroke.getOpacity(),
        stroke.getWidth(),
        stroke.getLineDashPattern(),
        stroke.getDashOffset());
    this.layer = layer;
    strokeName = stroke.getName();
    hidden = stroke.isHidden();
    colorAnimation = stroke.getColor().createAnimation();
    // Listening here and adding the animation to the layer lets layer progress drive the color and
    // notify this content of changes.
    colorAnimation.addUpdateListener(this);
    layer.addAnimation(colorAnimation);
  }

  @Override
  public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    // The base class handles shared stroke properties first; only color and color filter are
    // handled below.
    super.addValueCallback(property, callback);
    if (property == LottieProperty.COLOR) {
      colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
    } else if (property == LottieProperty.COLOR_FILTER) {
      if (callback == null) {
        colorFilterAnimation = null;
      } else {
        // A non-null filter callback gets its own animation, attached like the color one; a null
        // callback drops it, so draw stops setting a filter.
        colorFilterAnimation = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<ColorFilter>) callback);
        colorFilterAnimation.addUpdateListener(this);
        layer.addAnimation(colorFilterAnimation);
      }
    }
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    if (hidden) {
      return;
    }
    // The cast relies on the color animation being a ColorKeyframeAnimation; setting the color on
    // every draw keeps the paint on the current frame.
    paint.setColor(((ColorKeyframeAnimation) colorAnimation).getIntValue());
    if (colorFilterAnimation != null) {
      paint.setColorFilter(colorFilterAnimation.getValue());
    }
    super.draw(canvas, parentMatrix, parentAlpha);
  }

  @Override
  public String getName() {
    return strokeName;
  }
}
