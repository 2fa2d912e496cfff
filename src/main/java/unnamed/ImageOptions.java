package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Glide's RequestOptions under the app's name.
 */
public class ImageOptions extends BaseRequestOptions<ImageOptions> {

    public static ImageOptions ofTransform(Transformation<Bitmap> transformation) {
        return new ImageOptions().transform(transformation);
    }

    public ImageOptions build() {
        return this;
    }
}
