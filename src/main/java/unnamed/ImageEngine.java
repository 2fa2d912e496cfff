package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Glide's with().load() under the app's names.
 */
public class ImageEngine {

    private final RequestManager manager;

    private ImageEngine(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageEngine with(Context context) {
        return new ImageEngine(Glide.with(context));
    }

    public RequestBuilder<Drawable> load(Drawable drawable) {
        return manager.load(drawable);
    }

    public RequestBuilder<Drawable> loadUrl(String url) {
        return manager.load(url);
    }
}
