/*
 * Turns a video path into a MINI_KIND thumbnail frame for a BitmapLoader user such as
 * VideoImageLoader; null when no frame can be read.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * A video's cover: a frame from the file, or null when none can be read.
 */
public class VideoThumbDecoder implements BitmapLoader {
    @Override
    public Bitmap loadBitmap(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
