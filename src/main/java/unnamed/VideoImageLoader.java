/*
 * Loads thumbnails for list items: displayImage tags the view with the path, then either serves a
 * cached bitmap at once or clears the view and queues a decode. The decoded bitmap goes into a
 * cache shared by all loaders and is posted to the main thread. There the tag check drops it if
 * the view has since been bound to another path. setDecoder must come before the first uncached
 * request, because the background task calls the decoder without a check.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the bitmap its decoder makes for a path: from a memory cache, or decoded on a background
 * thread and set on the main thread if the view still shows that path.
 */
public class VideoImageLoader {
    /**
     * A single thread, so decodes run one at a time in the order they were requested.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Sized in bytes, 8,388,608 in all; e.g. nine 360x640 ARGB_8888 bitmaps of 921,600 bytes each
     * fit.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BitmapLoader decoder;

    public VideoImageLoader(Context context) {
        this.context = context;
    }

    public void setDecoder(BitmapLoader decoder) {
        this.decoder = decoder;
    }

    public void displayImage(final String path, final ImageView imageView) {
        imageView.setTag(path);
        Bitmap cached = path == null ? null : CACHE.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);
        if (path == null) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decoder.loadBitmap(path);
                if (bitmap == null) {
                    // A null result is not cached, so the next request for this path decodes
                    // again.
                    return;
                }
                CACHE.put(path, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                            if (DisplaySettings.enabled) {
                                LogUtils.log("VideoImageLoader", context.getClass().getSimpleName() + " shows " + path);
                            }
                        }
                    }
                });
            }
        });
    }
}
