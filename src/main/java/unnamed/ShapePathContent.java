/*
 * Holds the parsed name, index, shape keyframes and hidden flag of one path in a Lottie layer as
 * final fields. toContent hands this model, with the given drawable and layer, to ShapeContent,
 * which turns it into drawable content.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.animatable.AnimatableShapeValue;
import com.airbnb.lottie.model.content.ContentModel;
import com.airbnb.lottie.model.layer.BaseLayer;

/**
 * Model for one path shape in a layer. toContent builds a new ShapeContent on every call.
 */
public class ShapePathContent implements ContentModel {

  public final String name;
  public final int index;
  public final AnimatableShapeValue shapeData;
  public final boolean hidden;

  public ShapePathContent(String name, int index, AnimatableShapeValue shape, boolean hidden) {
    this.name = name;
    this.index = index;
    this.shapeData = shape;
    this.hidden = hidden;
  }

  @Override
  public Content toContent(
      LottieDrawable drawable, BaseLayer layer) {
    return new ShapeContent(drawable, layer, this);
  }

  public String getName() {
    return name;
  }

  public AnimatableShapeValue getShapeData() {
    return shapeData;
  }

  public boolean isHidden() {
    return hidden;
  }

  @Override
  public String toString() {
    // Prints only name and index; the shape data and hidden flag are left out.
    return "ShapePath{" + "name=" + name + ", index=" + index + '}';
  }
}
