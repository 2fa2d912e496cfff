/*
 * Draws nothing itself: it supplies the Path for one shape, advanced by a keyframe animation that
 * the layer drives. Each change in that animation invalidates the drawable so it redraws. getPath
 * hands out a fresh copy of the current frame.
 */
package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.List;

/**
 * The path of one ShapePathContent, following the layer's progress. A stroke placed after it
 * draws this path.
 */
public class ShapeContent implements Content, BaseKeyframeAnimation.AnimationListener {
  public final LottieDrawable lottieDrawable;
  public final ShapePathContent shape;
  public final BaseKeyframeAnimation<?, Path> shapeAnimation;

  public ShapeContent(LottieDrawable lottieDrawable, BaseLayer layer, ShapePathContent shape) {
    this.lottieDrawable = lottieDrawable;
    this.shape = shape;
    shapeAnimation = shape.getShapeData().createAnimation();
    // Registering with the layer makes the animation follow the layer's progress, and the listener
    // below then hears each new value.
    layer.addAnimation(shapeAnimation);
    shapeAnimation.addUpdateListener(this);
  }

  @Override
  public void onValueChanged() {
    lottieDrawable.invalidateSelf();
  }

  /**
   * Empty: the shape takes nothing from neighbouring contents.
   */
  @Override
  public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
  }

  @Override
  public String getName() {
    return shape.getName();
  }

  // A hidden shape gives an empty path.
  public Path getPath() {
    // A new Path on every call, so a caller may change it without touching the animation's value.
    Path path = new Path();
    if (!shape.isHidden()) {
      path.set(shapeAnimation.getValue());
    }
    return path;
  }
}
