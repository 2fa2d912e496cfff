package unnamed;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Glide's CircleCrop under the app's name.
 */
public class CircleTransform extends CircleCrop {
}
