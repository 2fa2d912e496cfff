package unnamed;

import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableTransform;

/**
 * Repeater model read by ShapeGroupParser: copies, offset and transform of the repeated shapes.
 */
public class ShapeGroup {
  public final String name;
  public final AnimatableFloatValue copies;
  public final AnimatableFloatValue offset;
  public final AnimatableTransform transform;
  public final boolean hidden;

  public ShapeGroup(String name, AnimatableFloatValue copies, AnimatableFloatValue offset,
      AnimatableTransform transform, boolean hidden) {
    this.name = name;
    this.copies = copies;
    this.offset = offset;
    this.transform = transform;
    this.hidden = hidden;
  }
}
