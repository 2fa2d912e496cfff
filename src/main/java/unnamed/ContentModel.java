package unnamed;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.layer.BaseLayer;

/**
 * A shape model that builds its drawing content for one layer.
 */
public interface ContentModel {
  Content createContent(LottieDrawable drawable, BaseLayer layer);
}
